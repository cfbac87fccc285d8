/*
 * Turns the result sets returned by the calculation engine into score response objects, and
 * prepares those sets beforehand. transFormDataSet groups a set by the context's group fields,
 * applies each aggregate function, then applies the after-filter. dataSetChangeToMap (single) and
 * dataSetChangeToMapBatch then evaluate the context expression for each row, with row values bound
 * by name. When no value is produced, setDefaultByValue falls back to the configured default, or
 * to zero for a leading count function. buildFilterFunctions adds sum functions for filter
 * aliases. The only state is a logger.
 */
package kd.scm.srm.common.formula.utils;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.config.client.util.StringUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.formula.excel.BinaryExpr;
import kd.bos.formula.excel.Expr;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.srm.common.enums.SrmEvaDimensionEnum;
import kd.scm.srm.common.formula.SrmAutoFormulaReq;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.CalFunctionModel;
import kd.scm.srm.common.formula.model.SrmAutoCalCtxModel;
import kd.scm.srm.common.formula.model.SrmFormulaModel;

/**
 * @Desc 将计算引擎返回的结果集进行转换和拼装
 */
public class SrmDataSetTranFormUtils {

    private static final Log log = LogFactory.getLog(SrmDataSetTranFormUtils.class);


    /**
     * DataSet 转 map结构
     *
     * @param dataSet 返回的结果集
     * @param req     请求参数
     * @param ctx     计算参数
     * @return
     */
    public static SrmGetAutoScoreReq dataSetChangeToMap(DataSet dataSet, SrmFormulaModel req, SrmAutoCalCtxModel ctx) {
        // Holds at most one entry, under the key "result".
        Map<String, BigDecimal> result = new HashMap<>(8);
        log.info("==============DataSet转换开始==============");
        // A null or empty set skips evaluation, so the response gets the default value.
        if (dataSet != null && !dataSet.isEmpty()) {
            dataSet.forEach((Row row) -> {
                // With an empty filter code or "A", once a value is stored every later row returns
                // here, so only the first row whose expression is non-null counts: rows giving
                // null, 5 and 7 produce 5. Any other code adds them up to 12.
                String defaultfilter = ctx.getDefaultfilter();
                if (!result.isEmpty() && (!StringUtils.isNotEmpty(defaultfilter) || "A".equals(defaultfilter))) {
                    return;
                }
                Map<String, Object> varMap = setVarMap(ctx, row);
                // 进行数据计算
                BigDecimal curResult = FormulaHelper.execFormula(ctx.getExpr(), varMap);
                if (curResult != null && StringUtils.isNotEmpty(defaultfilter) && !"A".equals(defaultfilter)) {
                    if (result.isEmpty()) {
                        result.put("result", curResult);
                    } else {
                        BigDecimal middle = result.get("result");
                        result.put("result", middle.add(curResult));
                    }
                } else if (curResult != null && result.isEmpty()) {
                    result.put("result", curResult);
                }
            });
        }
        SrmGetAutoScoreReq autoFormulaResp = new SrmGetAutoScoreReq();
        autoFormulaResp.setSupplierId(req.getSupplierId());
        autoFormulaResp.setMaterialId(req.getMaterialId());
        autoFormulaResp.setCategoryId(req.getCategoryId());
        // No row produced a value, so the result comes from the configured default or the count
        // rule.
        if (CollectionUtils.isEmpty(result)) {
            autoFormulaResp.setResult(setDefaultByValue(ctx));
        } else {
            autoFormulaResp.setResult(result.get("result"));
        }

        // The ids are copied from the request model so the caller can match the score to its
        // detail row and task.
        autoFormulaResp.setScoreTaskId(req.getScoreTaskId());
        autoFormulaResp.setIndexScoreDetailId(req.getIndexScoreDetailId());
        autoFormulaResp.setIndexId(req.getIndexId());
        log.info("SrmAutoCalServiceImpl dataSetChangeToMap resp:{} ", JSON.toJSONString(autoFormulaResp));
        log.info("==============DataSet转换结束==============");
        return autoFormulaResp;
    }

    /**
     * 根据缺省值设置计算缺省结果，未设置缺省值时按计算函数处理
     *
     * @param ctx
     * @return
     */
    private static BigDecimal setDefaultByValue(SrmAutoCalCtxModel ctx) {
        BigDecimal defaultResult = ctx.getDefaultresult();
        // compareTo ignores scale, so a default equal in value to DEFAULT_VALUE_VAL is treated
        // like no default at all, and the count rule decides.
        if (defaultResult == null || defaultResult.compareTo(AutoFormulaUtils.DEFAULT_VALUE_VAL) == 0) {
            return SrmDataSetTranFormUtils.setDefaultByCount(ctx);

        } else {
            return defaultResult;
        }
    }

    /**
     * 如果计算函数为count 返回0，其它情况默认为null
     *
     * @param ctx
     * @return
     */
    private static BigDecimal setDefaultByCount(SrmAutoCalCtxModel ctx) {
        // Only the first function's name is checked. With functions [count, sum] the result is 0.
        // With [sum, count], or with no functions, it is null.
        List<CalFunctionModel> functions = ctx.getFunctions();
        if (!CollectionUtils.isEmpty(functions)) {
            String functionName = functions.get(0).getFunctionName();
            if ("count".equals(functionName)) {
                return BigDecimal.ZERO;
            }
        }
        return null;
    }


    /**
     * 处理批量数据
     *
     * @param dataSet 返回的结果集
     * @param req     请求参数
     * @param ctx     计算公式
     * @return
     */
    public static List<SrmGetAutoScoreReq> dataSetChangeToMapBatch(DataSet dataSet, SrmFormulaModel req, DynamicObject dy, SrmAutoCalCtxModel ctx) {

        log.info("==============DataSet转换开始==============");
        // Holds one value per key built from org, dimension, supplier and material; the response
        // list is built from this map afterwards.
        List<SrmGetAutoScoreReq> resultList = new ArrayList<>(8);
        Map<String, BigDecimal> result = new HashMap<>(8);
        String defaultfilter = ctx.getDefaultfilter();

        if (dataSet != null && !dataSet.isEmpty()) {
            dataSet.forEach((Row row) -> {
                // The material stays 0 in the supplier dimension, so the key matches the 0L that
                // buildAutoFormulaReq uses in that dimension.
                Long keySupplierId = 0L;
                Long keyMaterialId = 0L;
                //如果是物料或品类维度，则分组值作为物料Id、供应商取请求中的供应商；否则分组值作为供应商Id（返回数据按组织+维度+供应商+物料生成的主键组装评估结果）
                if (SrmEvaDimensionEnum.MATERIAL_DIMENSION.getVal().equals(req.getEvaDimension())) {
                    // In the material and category dimensions the first group column becomes the
                    // material part of the key, and the supplier comes from the request. In other
                    // dimensions the group column is the supplier.
                    keyMaterialId = row.getLong("group0");
                    keySupplierId = req.getSupplierId();
                } else if (SrmEvaDimensionEnum.CATEGORY_DIMENSION.getVal().equals(req.getEvaDimension())) {
                    keyMaterialId = row.getLong("group0");
                    keySupplierId = req.getSupplierId();
                } else {
                    keySupplierId = row.getLong("group0");
                }

                Map<String, Object> varMap = setVarMap(ctx, row);
                // 进行数据计算
                BigDecimal curResult = FormulaHelper.execFormula(ctx.getExpr(), varMap);
                // 保留小数点10位 且四舍五入
                if (curResult != null) {
                    curResult = curResult.setScale(10, RoundingMode.HALF_UP);
                }
                String key = AutoFormulaUtils.buildHashKey(req.getOrgId(), req.getEvaDimension(), keySupplierId, keyMaterialId);
                log.info("按组织+供应商+物料生成的key为:{}", key);

                // With a non-empty filter code other than "A", rows with the same key are added:
                // 2.5 and 1.5 give 4.0000000000. With an empty code or "A", the first value stored
                // for a key is kept.
                if (curResult != null && StringUtils.isNotEmpty(defaultfilter) && !"A".equals(defaultfilter)) {
                    if (!result.containsKey(key)) {
                        result.put(key, curResult);
                    } else {
                        BigDecimal subResult = result.get(key);
                        result.put(key, curResult.add(subResult));
                    }
                } else if (curResult != null && !result.containsKey(key)) {
                    result.put(key, curResult);
                }
                log.info("SrmAutoCalServiceImpl dataSetChangeToMap resp:{} ", JSON.toJSONString(result));
            });
        }

        // Builds one response per entry of the request's material, category or supplier map,
        // whichever keys the set actually returned.
        Long orgId = req.getOrgId();
        String evaDimension = req.getEvaDimension();

        //构造请求对象
        if (SrmEvaDimensionEnum.MATERIAL_DIMENSION.getVal().equals(evaDimension)) {
            Long supplierId = req.getSupplierId();
            Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> materialIds = req.getMaterialIds();
            for (Map.Entry<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> entry : materialIds.entrySet()) {
                Long materialId = entry.getKey();
                // In the material dimension the supplier is taken from the request and the
                // category stays null.
                SrmGetAutoScoreReq autoFormulaResp = buildAutoFormulaReq(ctx, result, entry, evaDimension, orgId, supplierId, null, materialId);
                resultList.add(autoFormulaResp);
            }
        } else if (SrmEvaDimensionEnum.CATEGORY_DIMENSION.getVal().equals(evaDimension)) {
            Long supplierId = req.getSupplierId();
            Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> categoryIds = req.getCategoryIds();
            for (Map.Entry<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> entry : categoryIds.entrySet()) {
                Long categoryId = entry.getKey();
                // In the category dimension the category id goes into the response and the key
                // lookup, and the material stays null.
                SrmGetAutoScoreReq autoFormulaResp = buildAutoFormulaReq(ctx, result, entry, evaDimension, orgId, supplierId, categoryId, null);
                resultList.add(autoFormulaResp);
            }
        } else {
            // In any other dimension each supplier key gives one response, with material and
            // category null.
            Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> supplierIds = req.getSupplierIds();
            for (Map.Entry<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> entry : supplierIds.entrySet()) {
                Long supplierId = entry.getKey();
                SrmGetAutoScoreReq autoFormulaResp = buildAutoFormulaReq(ctx, result, entry, evaDimension, orgId, supplierId, null, null);
                resultList.add(autoFormulaResp);
            }
        }
        log.info("==============DataSet转换结束==============");
        return resultList;
    }

    /**
     * 构造函数自动返回值行
     *
     * @param ctx
     * @param result
     * @param entry
     * @param evaDimension
     * @param orgId
     * @param supplierId
     * @param categoryId
     * @param materialId
     * @return
     */
    private static SrmGetAutoScoreReq buildAutoFormulaReq(SrmAutoCalCtxModel ctx, Map<String, BigDecimal> result,
                                                          Map.Entry<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> entry, String evaDimension,
                                                          Long orgId, Long supplierId,
                                                          Long categoryId, Long materialId) {
        // The score detail, task and index ids come from the first data row mapped to this key. An
        // empty list leaves them unset.
        List<SrmAutoFormulaReq.SrmAutoFormulaData> list = entry.getValue();
        SrmGetAutoScoreReq autoFormulaResp = new SrmGetAutoScoreReq();
        if (!CollectionUtils.isEmpty(list)) {
            SrmAutoFormulaReq.SrmAutoFormulaData srmAutoFormulaData = list.get(0);
            autoFormulaResp.setIndexScoreDetailId(srmAutoFormulaData.getIndexScoreDetailId());
            autoFormulaResp.setScoreTaskId(srmAutoFormulaData.getScoreTaskId());
            autoFormulaResp.setIndexId(srmAutoFormulaData.getIndexId());
        }
        autoFormulaResp.setMaterialId(materialId);
        autoFormulaResp.setCategoryId(categoryId);
        autoFormulaResp.setSupplierId(supplierId);
        // An empty map means no row produced a value, so every response gets the default.
        if (CollectionUtils.isEmpty(result)) {
            autoFormulaResp.setResult(setDefaultByValue(ctx));
        } else {
            // Whatever the filter code, the key is rebuilt in the same form as the batch loop, so
            // each response picks up its own grouped value. A key that is not in the map falls
            // back to the default.
            String key = "";
            // 按照组织+供应商+物料/品类维度区分
            if (SrmEvaDimensionEnum.MATERIAL_DIMENSION.getVal().equals(evaDimension)) {
                key = AutoFormulaUtils.buildHashKey(orgId, evaDimension, supplierId, materialId);
            } else if (SrmEvaDimensionEnum.CATEGORY_DIMENSION.getVal().equals(evaDimension)) {
                key = AutoFormulaUtils.buildHashKey(orgId, evaDimension, supplierId, categoryId);
            } else {
                // 0L matches the material part, keyMaterialId, that the batch loop uses in the
                // supplier dimension.
                key = AutoFormulaUtils.buildHashKey(orgId, evaDimension, supplierId, 0L);
            }

            BigDecimal resultValue = result.get(key);
            if (resultValue == null) {
                autoFormulaResp.setResult(setDefaultByValue(ctx));
            } else {
                autoFormulaResp.setResult(resultValue);
            }
        }
        return autoFormulaResp;
    }


    /**
     * 按分组字段汇总结果集，并按后置过滤条件过滤
     *
     * @param dataSet 结果集
     * @param ctx     计算参数（分组字段、计算函数、后置过滤条件）
     * @return dataSet 后置过滤后的数据集
     */
    public static DataSet transFormDataSet(DataSet dataSet, SrmAutoCalCtxModel ctx) {
        // The fields are split on commas without trimming, so "a,b" groups by two columns a and b.
        String groupfields = ctx.getGroupFields();
        // Without group fields the set is returned untouched and not aggregated.
        if (StringUtils.isNotEmpty(groupfields)) {
            String[] groupby = groupfields.split(",");
            // The grouping is created before the functions are checked. When there are no
            // functions the original ungrouped set is returned.
            GroupbyDataSet groupBy = dataSet.groupBy(groupby);

            List<CalFunctionModel> functions = ctx.getFunctions();
            if (CollectionUtils.isEmpty(functions)) {
                return dataSet;
            }
            for (CalFunctionModel function : functions) {
                // now() operands are stripped first. The same text serves as both column and
                // alias, so each aggregate column is named after its expression.
                String childExpr = getChildExpr(function.getChildExpr());
                groupBy = buildGroupDataSet(groupBy, function.getFunctionName(),
                        childExpr, childExpr);
            }
            DataSet finishDataSet = groupBy.finish();
            // An empty aggregate gives null, which the converters treat as no data, so the default
            // applies.
            if (finishDataSet.isEmpty()) {
                return null;
            }
            Map<String, Object> params = ctx.getAfterFilterParams();
            String newAfterFilterExpr = ctx.getAfterFilterExpr();

            // 存在后置过滤条件时进行过滤
            if (StringUtils.isNotEmpty(newAfterFilterExpr)) {
                if (CollectionUtils.isEmpty(params)) {
                    finishDataSet = finishDataSet.filter(newAfterFilterExpr);
                } else {
                    finishDataSet = finishDataSet.filter(newAfterFilterExpr, params);
                }
            }
            return finishDataSet;
        } else {
            return dataSet;
        }
    }


    /**
     * 设置参数的值信息
     *
     * @param ctx 计算公式
     * @param row 计算结果
     * @return varMap  例如 t1=2
     */
    private static Map<String, Object> setVarMap(SrmAutoCalCtxModel ctx, Row row) {
        // Maps each variable name in the expressions to this row's value under the same column
        // name.
        Map<String, Object> varMap = new HashMap<>(8);
        // 函数列表 如果函数列表为空 例如 1+1
        List<CalFunctionModel> functions = ctx.getFunctions();

        // With no functions, as in "a+b", the variables of the whole expression are read directly
        // from the row.
        if (CollectionUtils.isEmpty(functions)) {
            String[] vars = FormulaHelper.extractVariables(ctx.getExpr());
            for (String str : vars) {
                Object value = row.get(str);
                varMap.put(str, value);
            }

        }
        // Variables from each function's child expression are read from the row. A name shared by
        // several functions is written again with the same row value.
        for (CalFunctionModel function : functions) {
            // 例如 t1
            String[] vars = FormulaHelper.extractVariables(function.getChildExpr());
            for (String str : vars) {
                Object value = row.get(str);
                varMap.put(str, value);
            }
        }

        return varMap;
    }


    /**
     * 剔除childExpr中使用now函数的场景
     *
     * @param childExpr
     * @return
     */
    private static String getChildExpr(String childExpr) {
        // Only a top-level binary expression is checked. If one side prints as "now()", only the
        // other side's text is kept. Any other expression is returned as given.
        Expr parseFormula = FormulaHelper.parseFormula(childExpr);

        if (parseFormula instanceof BinaryExpr) {
            BinaryExpr expr = (BinaryExpr) parseFormula;
            Expr left = expr.getLeft();
            Expr right = expr.getRight();
            if (left.toString().equals("now()")) {
                childExpr = right.toString();
            } else if (right.toString().equals("now()")) {
                childExpr = left.toString();
            }
        }
        return childExpr;
    }


    /**
     * 构造过滤函数（按过滤条件别名生成sum函数）
     *
     * @param functions
     * @param filterAliasMap
     */
    public static void buildFilterFunctions(Map<String, CalFunctionModel> functions, Map<String, String> filterAliasMap) {
        // Adds one sum function per alias. For example, alias f1 with expression qty gives
        // functionExpr "sum(qty)" and name "sum". An alias already in the map is replaced.
        if (!CollectionUtils.isEmpty(filterAliasMap)) {
            for (Map.Entry<String, String> entry : filterAliasMap.entrySet()) {
                String alias = entry.getKey();
                String filterExpr = entry.getValue();
                CalFunctionModel model = new CalFunctionModel();
                model.setChildExpr(filterExpr);
                model.setFunctionExpr("sum(" + filterExpr + ")");
                model.setFunctionName("sum");
                functions.put(alias, model);
            }
        }
    }

    /**
     * 构造GroupByDataSet data
     *
     * @param groupBy
     * @param function 函数名称
     * @param column
     * @param alias
     * @return groupByDataSet
     */
    public static GroupbyDataSet buildGroupDataSet(GroupbyDataSet groupBy, String function, String column, String alias) {
        // Names are matched exactly. count takes only the column, so the alias is not used for it.
        // An unknown name returns groupBy unchanged, and a null name throws in the switch.
        switch (function) {
            case "sum":
                groupBy = groupBy.sum(column, alias);
                break;
            case "avg":
                groupBy = groupBy.avg(column, alias);
                break;
            case "min":
                groupBy = groupBy.min(column, alias);
                break;
            case "max":
                groupBy = groupBy.max(column, alias);
                break;
            case "count":
                groupBy = groupBy.count(column);
                break;
            default:
                //无视
        }
        return groupBy;
    }


}
