/*
 * One aggregate function of a sub-expression, e.g. functionExpr sum(qty), functionName sum,
 * childExpr qty.
 */
package kd.scm.srm.common.formula.model;

/**
 * buildCtx in SrmAutoCalCtxBuildUtils creates one of these per matched aggregate call. The child
 * expression is trimmed and contains no nested parentheses except empty pairs, and the engine
 * reads it to choose query columns.
 */
public class CalFunctionModel {

    private String functionExpr;
    private String functionName;
    private String childExpr;

    public String getFunctionExpr() {
        return functionExpr;
    }

    public void setFunctionExpr(String functionExpr) {
        this.functionExpr = functionExpr;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getChildExpr() {
        return childExpr;
    }

    public void setChildExpr(String childExpr) {
        this.childExpr = childExpr;
    }
}
