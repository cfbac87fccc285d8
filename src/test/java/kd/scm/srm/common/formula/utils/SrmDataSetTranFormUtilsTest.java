/*
 * Checks SrmDataSetTranFormUtils on small in-memory sets. It covers grouping and filtering a set
 * by a formula entry's expression, turning grouped rows into one score per material with a default
 * for missing ones, the results for an empty or null set, and rewriting filter aliases into sum
 * functions. Every context comes from one formula entry row built by ctx and passed through
 * SrmAutoCalCtxBuildUtils.buildCtx.
 */
package kd.scm.srm.common.formula.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.srm.common.enums.SrmEvaDimensionEnum;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.CalFunctionModel;
import kd.scm.srm.common.formula.model.SrmAutoCalCtxModel;
import kd.scm.srm.common.formula.model.SrmFormulaModel;

class SrmDataSetTranFormUtilsTest {

    /**
     * Fixes the group field to group0 and the filter parameters to {low: 2}, so an afterfilter of
     * "qty > low" keeps only rows with qty above 2. A null defaultresult leaves the entry without
     * a default.
     */
    private static SrmAutoCalCtxModel ctx(String expr, String afterfilter, String defaultfilter, String defaultresult) {
        DynamicObject row = new DynamicObject("entryentity");
        row.set("expr", expr);
        row.set("groupfields", "group0");
        row.set("afterfilter", afterfilter);
        row.set("afterfilterparams", "{\"low\":2}");
        row.set("defaultfilter", defaultfilter);
        row.set("defaultresult", defaultresult == null ? null : new BigDecimal(defaultresult));
        return SrmAutoCalCtxBuildUtils.buildCtx(new SrmFormulaModel(), row, 10);
    }

    /** Rows of (group0, qty). */
    private static DataSet rows(long... values) {
        List<Row> rows = new ArrayList<>();
        // Values are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at
        // values[i + 1]. For example, rows(1, 4, 1, 3) gives two rows of group 1 with qty 4 and 3.
        for (int i = 0; i < values.length; i += 2) {
            Map<String, Object> row = new HashMap<>();
            row.put("group0", values[i]);
            row.put("qty", BigDecimal.valueOf(values[i + 1]));
            rows.add(new Row(row));
        }
        return new DataSet(rows);
    }

    @Test
    void groupedAndFilteredSetScoresEachMaterialOrItsDefault() {
        // Trace: rows (1,4), (1,3), (2,9) and (3,1). The filter "qty > 2" drops (3,1). Summing by
        // group0 gives 1→7 and 2→9. Material 3 has no row left, so it takes the default 6. The
        // same list is expected for defaultfilter "A", "B" and null.
        for (String filter : Arrays.asList("A", "B", null)) {
            SrmAutoCalCtxModel ctx = ctx("sum(qty)", "qty > low", filter, "6");
            DataSet grouped = SrmDataSetTranFormUtils.transFormDataSet(rows(1, 4, 1, 3, 2, 9, 3, 1), ctx);
            assertEquals(Arrays.asList(7.0, 9.0, 6.0), batchScores(grouped, ctx));
        }
    }

    @Test
    void batchRowWithoutValueGetsDefault() {
        Map<String, Object> missing = new HashMap<>();
        missing.put("group0", 2L);
        List<Row> withMissing = new ArrayList<>();
        // Group 1 has qty 4, while the row for group 2 has no qty at all. The expected scores are
        // 4 for material 1, then the default 6 for material 2 and for material 3, which has no
        // row.
        rows(1, 4).forEach(withMissing::add);
        withMissing.add(new Row(missing));
        assertEquals(Arrays.asList(4.0, 6.0, 6.0), batchScores(new DataSet(withMissing), ctx("qty", null, "A", "6")));
    }

    private static List<Double> batchScores(DataSet set, SrmAutoCalCtxModel ctx) {
        // Uses the material dimension with org 1, supplier 5 and materials 1 to 3. The expected
        // lists are read in material order 1, 2, 3.
        SrmFormulaModel model = new SrmFormulaModel();
        model.setOrgId(1L);
        model.setSupplierId(5L);
        model.setEvaDimension(SrmEvaDimensionEnum.MATERIAL_DIMENSION.getVal());
        for (long material = 1; material <= 3; material++) {
            model.getMaterialIds().put(material, new ArrayList<>());
        }
        List<Double> scores = new ArrayList<>();
        for (SrmGetAutoScoreReq score : SrmDataSetTranFormUtils.dataSetChangeToMapBatch(set, model, null, ctx)) {
            scores.add(score.getResult().doubleValue());
        }
        return scores;
    }

    @Test
    void emptySetGivesDefaultElseZeroForCountElseNull() {
        SrmFormulaModel model = new SrmFormulaModel();
        SrmAutoCalCtxModel withDefault = ctx("sum(qty)", null, null, "5");
        // An empty set is expected to give null from transFormDataSet. With a null set, the score
        // is the default 5. It is zero for "count(qty)+sum(qty)" even though the default is -1.0.
        // It is null for "sum(qty)+count(qty)" with no default.
        assertNull(SrmDataSetTranFormUtils.transFormDataSet(rows(), withDefault));
        assertEquals(new BigDecimal("5"), SrmDataSetTranFormUtils.dataSetChangeToMap(null, model, withDefault).getResult());
        assertEquals(BigDecimal.ZERO, SrmDataSetTranFormUtils.dataSetChangeToMap(null, model, ctx("count(qty)+sum(qty)", null, null, "-1.0")).getResult());
        assertNull(SrmDataSetTranFormUtils.dataSetChangeToMap(null, model, ctx("sum(qty)+count(qty)", null, null, null)).getResult());
    }

    @Test
    void firstRowWithValueCountsUnlessFilterCodeSums() {
        // Rows (1,5) and (2,7): plain "qty" is expected to give 5, the first row's value, while
        // defaultfilter "B" is expected to give their sum, 12.
        assertEquals(BigDecimal.valueOf(5), SrmDataSetTranFormUtils.dataSetChangeToMap(rows(1, 5, 2, 7), new SrmFormulaModel(), ctx("qty", null, null, null)).getResult());
        assertEquals(BigDecimal.valueOf(12), SrmDataSetTranFormUtils.dataSetChangeToMap(rows(1, 5, 2, 7), new SrmFormulaModel(), ctx("qty", null, "B", null)).getResult());
    }

    @Test
    void filterAliasBecomesSumFunctionReplacingItsOld() {
        Map<String, CalFunctionModel> functions = new HashMap<>();
        functions.put("f1", new CalFunctionModel());
        // The alias f1 maps to column qty, and its existing function is expected to end up with
        // the expression "sum(qty)".
        SrmDataSetTranFormUtils.buildFilterFunctions(functions, Collections.singletonMap("f1", "qty"));
        assertEquals("sum(qty)", functions.get("f1").getFunctionExpr());
    }

    @Test
    void nowOperandIsStrippedFromAggregateColumn() {
        // The now() operand is expected to be dropped, so the group sums plain qty, 4 + 3 = 7,
        // under the column qty.
        DataSet grouped = SrmDataSetTranFormUtils.transFormDataSet(rows(1, 4, 1, 3), ctx("sum(qty*now())", null, null, null));
        assertEquals(BigDecimal.valueOf(7), grouped.next().get("qty"));
    }
}
