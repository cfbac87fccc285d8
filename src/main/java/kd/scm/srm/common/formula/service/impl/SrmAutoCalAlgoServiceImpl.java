/*
 * Runs one sub-expression: queries its data entity for the model's org, dimension object and
 * period, groups and filters the rows, and turns them into a score. The run is bounded by the
 * context's timeout in seconds.
 */
package kd.scm.srm.common.formula.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.srm.common.enums.SrmEvaDimensionEnum;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.CalFunctionModel;
import kd.scm.srm.common.formula.model.SrmAutoCalCtxModel;
import kd.scm.srm.common.formula.model.SrmFormulaModel;
import kd.scm.srm.common.formula.service.ISrmAutoCalAlgoService;
import kd.scm.srm.common.formula.utils.FormulaHelper;
import kd.scm.srm.common.formula.utils.SrmDataSetTranFormUtils;

/**
 * Two instances exist, one per algo key in SrmAutoCalServiceFactory, and they share the static
 * pool below.
 */
public class SrmAutoCalAlgoServiceImpl implements ISrmAutoCalAlgoService {

    /**
     * A cached pool creates threads on demand and reuses idle ones. The threads are daemons, so
     * they do not keep the JVM running after the host's main returns.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "srm-autocal");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Passed as the first argument of QueryServiceHelper.queryDataSet. It is the only thing that
     * differs between the two engines.
     */
    private final String algoKey;

    public SrmAutoCalAlgoServiceImpl(String algoKey) {
        this.algoKey = algoKey;
    }

    @Override
    public SrmGetAutoScoreReq queryDataSet(SrmFormulaModel req, DynamicObject entryRow, SrmAutoCalCtxModel ctx) {
        // The query runs on a pool thread so that the caller can stop waiting. try-with-resources
        // closes the source DataSet whether the conversion returns or throws.
        Future<SrmGetAutoScoreReq> future = EXECUTOR.submit(() -> {
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, ctx.getDataEntity(),
                    String.join(",", fields(ctx)), filters(req), null)) {
                DataSet transFormed = SrmDataSetTranFormUtils.transFormDataSet(dataSet, ctx);
                return SrmDataSetTranFormUtils.dataSetChangeToMap(transFormed, req, ctx);
            }
        });
        try {
            // With no timeout the caller waits until the task ends; otherwise a TimeoutException
            // is raised after that many seconds.
            return ctx.getTimeOut() == null ? future.get() : future.get(ctx.getTimeOut(), TimeUnit.SECONDS);
        } catch (Exception e) {
            future.cancel(true);
            throw new KDBizException("formula calculation failed: " + e);
        }
    }

    /**
     * Group fields come first, then the variables of each child expression, and the LinkedHashSet
     * drops repeats. For example, groupfields "supplier" with sum(qualifiedqty) gives
     * supplier,qualifiedqty.
     */
    private static Set<String> fields(SrmAutoCalCtxModel ctx) {
        Set<String> fields = new LinkedHashSet<>();
        if (StringUtils.isNotEmpty(ctx.getGroupFields())) {
            // The split does not trim, so "a, b" yields " b" with a leading space.
            Collections.addAll(fields, ctx.getGroupFields().split(","));
        }
        List<String> exprs = new ArrayList<>();
        for (CalFunctionModel function : ctx.getFunctions()) {
            exprs.add(function.getChildExpr());
        }
        // When the entry holds no aggregate call, the whole expression is scanned for variable
        // names.
        if (exprs.isEmpty()) {
            exprs.add(ctx.getExpr());
        }
        for (String expr : exprs) {
            for (String name : FormulaHelper.extractVariables(expr)) {
                fields.add(name);
            }
        }
        return fields;
    }

    /**
     * Org and supplier are always filtered. The dimension adds at most one more equality, and each
     * date bound is added only when set.
     */
    private static QFilter[] filters(SrmFormulaModel req) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", req.getOrgId()));
        filters.add(new QFilter("supplier", "=", req.getSupplierId()));
        if (SrmEvaDimensionEnum.MATERIAL_DIMENSION.getVal().equals(req.getEvaDimension())) {
            filters.add(new QFilter("material", "=", req.getMaterialId()));
        } else if (SrmEvaDimensionEnum.CATEGORY_DIMENSION.getVal().equals(req.getEvaDimension())) {
            filters.add(new QFilter("category", "=", req.getCategoryId()));
        }
        if (req.getStartDate() != null) {
            filters.add(new QFilter("bizdate", ">=", req.getStartDate()));
        }
        if (req.getEndDate() != null) {
            filters.add(new QFilter("bizdate", "<=", req.getEndDate()));
        }
        return filters.toArray(new QFilter[0]);
    }
}
