/*
 * Engine that runs one sub-expression over the queried data.
 */
package kd.scm.srm.common.formula.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.SrmAutoCalCtxModel;
import kd.scm.srm.common.formula.model.SrmFormulaModel;

public interface ISrmAutoCalAlgoService {

    SrmGetAutoScoreReq queryDataSet(SrmFormulaModel req, DynamicObject entryRow, SrmAutoCalCtxModel ctx);
}
