/*
 * The calculation context of one sub-expression: the data entity to query, the expression over the
 * aggregated columns, its functions, group fields, after-filter, default filter code and default
 * result, and the timeout in seconds.
 */
package kd.scm.srm.common.formula.model;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Built by SrmAutoCalCtxBuildUtils.buildCtx from a formula entry row and read by
 * SrmAutoCalAlgoServiceImpl to pick columns and bound the run.
 */
public class SrmAutoCalCtxModel {

    private String dataEntity;
    /**
     * The entry expression with each aggregate call replaced by its child expression; for example
     * "sum(qty)/count(qty)" becomes "qty/qty".
     */
    private String expr;
    /**
     * buildCtx always sets a list, which is empty when no call matched. The engine iterates it
     * with no null check.
     */
    private List<CalFunctionModel> functions;
    /**
     * Comma-separated column names. The engine splits them without trimming and queries them
     * first.
     */
    private String groupFields;
    private String afterFilterExpr;
    /**
     * Stays null when the row's afterfilterparams is empty. Otherwise it holds the parsed JSON
     * object.
     */
    private Map<String, Object> afterFilterParams;
    private String defaultfilter;
    /**
     * AutoFormulaUtils treats -1 here as meaning no default is set.
     */
    private BigDecimal defaultresult;
    /**
     * Seconds the engine waits for a result. null means it waits with no limit.
     */
    private Integer timeOut;

    public String getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(String dataEntity) {
        this.dataEntity = dataEntity;
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public List<CalFunctionModel> getFunctions() {
        return functions;
    }

    public void setFunctions(List<CalFunctionModel> functions) {
        this.functions = functions;
    }

    public String getGroupFields() {
        return groupFields;
    }

    public void setGroupFields(String groupFields) {
        this.groupFields = groupFields;
    }

    public String getAfterFilterExpr() {
        return afterFilterExpr;
    }

    public void setAfterFilterExpr(String afterFilterExpr) {
        this.afterFilterExpr = afterFilterExpr;
    }

    public Map<String, Object> getAfterFilterParams() {
        return afterFilterParams;
    }

    public void setAfterFilterParams(Map<String, Object> afterFilterParams) {
        this.afterFilterParams = afterFilterParams;
    }

    public String getDefaultfilter() {
        return defaultfilter;
    }

    public void setDefaultfilter(String defaultfilter) {
        this.defaultfilter = defaultfilter;
    }

    public BigDecimal getDefaultresult() {
        return defaultresult;
    }

    public void setDefaultresult(BigDecimal defaultresult) {
        this.defaultresult = defaultresult;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public String toString() {
        // Serialises the getters through fastjson.
        return JSON.toJSONString(this);
    }
}
