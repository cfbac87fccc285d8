/*
 * Formula calculation, batch or non-batch.
 */
package kd.scm.srm.common.formula.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.srm.common.formula.SrmAutoFormulaReq;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;

public interface ISrmCalIsBatchService {

    /**
     * isAlgox has the same type as the flag of SrmAutoCalServiceFactory, which treats null like
     * false. timeOut is carried in seconds.
     */
    List<SrmGetAutoScoreReq> doAutoCal(SrmAutoFormulaReq srmAutoFormulaReq, DynamicObject formulaDy, Boolean isAlgox, Integer timeOut);
}
