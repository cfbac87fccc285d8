/*
 * The stored calculation record (srm_calresult) of org, plan, index and dimension: the formula, its
 * sub-results as entry rows (entryentity: entitycode, subresult), the ids of the scored object and
 * the final result.
 */
package kd.scm.srm.common.formula.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.SrmFormulaModel;

/**
 * Keeps one srm_calresult record per org, plan, index and dimension. getCalResult finds the
 * record, saveOrNewCalResult fills it in memory with one sub-result row per entitycode, and
 * calFinalFormula combines those rows into the final result and saves it.
 */
public class SrmCalResultHelper {

    public static final String CAL_RESULT = "srm_calresult";

    /**
     * Loads with the "id" selector and returns the first record that matches all four keys, or
     * null when none match. If several match, whichever the load returns first is used.
     */
    public static DynamicObject getCalResult(Long orgId, Long evaplanId, Long indexId, String evaDimension) {
        QFilter filter = new QFilter("org", "=", orgId);
        filter.and("evaplan", "=", evaplanId).and("index", "=", indexId).and("dimension", "=", evaDimension);
        DynamicObject[] found = BusinessDataServiceHelper.load(CAL_RESULT, "id", new QFilter[]{filter});
        return found.length == 0 ? null : found[0];
    }

    /**
     * With loadCal null, builds a new record whose four keys come from req. Otherwise it updates
     * loadCal in place. Supplier, material, category and the sub-result come from model. Nothing
     * is saved here, so callers must follow with saveCalResult or calFinalFormula.
     */
    public static DynamicObject saveOrNewCalResult(DynamicObject loadCal, SrmGetAutoScoreReq model, SrmFormulaModel req,
                                                   String formula, String entitycode) {
        if (loadCal == null) {
            loadCal = BusinessDataServiceHelper.newDynamicObject(CAL_RESULT);
            loadCal.set("org", req.getOrgId());
            loadCal.set("evaplan", req.getEvaplanId());
            loadCal.set("index", req.getIndexId());
            loadCal.set("dimension", req.getEvaDimension());
        }
        loadCal.set("formula", formula);
        loadCal.set("supplier", model.getSupplierId());
        loadCal.set("material", model.getMaterialId());
        loadCal.set("category", model.getCategoryId());
        DynamicObject sub = null;
        // Scans every row and keeps the last one whose entitycode matches, so a known code is
        // updated rather than added twice. For example, with rows A and B, code "B" replaces B's
        // subresult, while code "C" appends a new row.
        for (DynamicObject entry : loadCal.getDynamicObjectCollection("entryentity")) {
            if (entitycode.equals(entry.getString("entitycode"))) {
                sub = entry;
            }
        }
        if (sub == null) {
            sub = new DynamicObject("entryentity");
            sub.set("entitycode", entitycode);
            loadCal.getDynamicObjectCollection("entryentity").add(sub);
        }
        // The sub-result is overwritten even when model.getResult() is null.
        sub.set("subresult", model.getResult());
        return loadCal;
    }

    /**
     * Saves only the given record. calFinalFormula also calls this, so finishing a calculation
     * persists it.
     */
    public static void saveCalResult(DynamicObject loadCal) {
        SaveServiceHelper.save(new DynamicObject[]{loadCal});
    }

    /** Evaluates formula over the sub-results by entitycode and stores it as result. */
    public static DynamicObject calFinalFormula(DynamicObject loadCal, SrmFormulaModel req, String formula) {
        if (loadCal == null) {
            return null;
        }
        // Each entitycode becomes a variable of the formula. If two rows share a code, the later
        // row's value wins. For example, rows (A, 3) and (B, 4) give vars {A=3, B=4} for a formula
        // such as "A+B".
        Map<String, Object> vars = new HashMap<>(8);
        for (DynamicObject entry : loadCal.getDynamicObjectCollection("entryentity")) {
            vars.put(entry.getString("entitycode"), entry.get("subresult"));
        }
        loadCal.set("result", FormulaHelper.execFormula(formula, vars));
        // Saves right after setting result, so calling this method alone persists the record.
        saveCalResult(loadCal);
        return loadCal;
    }

    /**
     * Gives at most one score. The list is empty when loadCal is null; otherwise it holds a single
     * entry with its ids taken from model and its result taken from the stored record.
     */
    public static List<SrmGetAutoScoreReq> getCalResultList(DynamicObject loadCal, SrmFormulaModel model) {
        List<SrmGetAutoScoreReq> list = new ArrayList<>(1);
        if (loadCal == null) {
            return list;
        }
        SrmGetAutoScoreReq resp = new SrmGetAutoScoreReq();
        resp.setSupplierId(model.getSupplierId());
        resp.setMaterialId(model.getMaterialId());
        resp.setCategoryId(model.getCategoryId());
        resp.setScoreTaskId(model.getScoreTaskId());
        resp.setIndexScoreDetailId(model.getIndexScoreDetailId());
        resp.setIndexId(model.getIndexId());
        // The stored result must be a BigDecimal or null, since any other type fails this cast
        // with a ClassCastException.
        resp.setResult((BigDecimal) loadCal.get("result"));
        list.add(resp);
        return list;
    }
}
