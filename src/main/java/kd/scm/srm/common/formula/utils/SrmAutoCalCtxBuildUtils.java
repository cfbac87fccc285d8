/*
 * Builds the calculation context of one formula entry row. The row holds dataentity (the entity
 * to query), expr (e.g. sum(qty)/count(qty)), groupfields, afterfilter, afterfilterparams (a JSON
 * object), defaultfilter and defaultresult. Each aggregate call becomes one function, and the
 * context expression reads each call as the column named after its child expression.
 */
package kd.scm.srm.common.formula.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.srm.common.formula.model.CalFunctionModel;
import kd.scm.srm.common.formula.model.SrmAutoCalCtxModel;
import kd.scm.srm.common.formula.model.SrmFormulaModel;

public class SrmAutoCalCtxBuildUtils {

    private static final Pattern FUNCTION = Pattern.compile("\\b(sum|avg|min|max|count)\\s*\\(([^()]*(?:\\(\\)[^()]*)*)\\)");

    public static SrmAutoCalCtxModel buildCtx(SrmFormulaModel model, DynamicObject row, Integer timeOut) {
        SrmAutoCalCtxModel ctx = new SrmAutoCalCtxModel();
        String expr = row.getString("expr");
        List<CalFunctionModel> functions = new ArrayList<>();
        StringBuffer ctxExpr = new StringBuffer();
        Matcher matcher = FUNCTION.matcher(expr);
        while (matcher.find()) {
            CalFunctionModel function = new CalFunctionModel();
            function.setFunctionExpr(matcher.group());
            function.setFunctionName(matcher.group(1));
            function.setChildExpr(matcher.group(2).trim());
            functions.add(function);
            matcher.appendReplacement(ctxExpr, Matcher.quoteReplacement(function.getChildExpr()));
        }
        matcher.appendTail(ctxExpr);
        ctx.setDataEntity(row.getString("dataentity"));
        ctx.setExpr(ctxExpr.toString());
        ctx.setFunctions(functions);
        ctx.setGroupFields(row.getString("groupfields"));
        ctx.setAfterFilterExpr(row.getString("afterfilter"));
        String params = row.getString("afterfilterparams");
        if (StringUtils.isNotEmpty(params)) {
            ctx.setAfterFilterParams(JSON.parseObject(params));
        }
        ctx.setDefaultfilter(row.getString("defaultfilter"));
        ctx.setDefaultresult(row.getBigDecimal("defaultresult"));
        ctx.setTimeOut(timeOut);
        return ctx;
    }
}
