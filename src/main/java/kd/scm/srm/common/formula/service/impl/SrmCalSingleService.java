/*
 * Computes formula scores one request row at a time, without batching. Each data row becomes its
 * own formula model. For each model the stored calculation record is loaded and every
 * sub-expression of the formula object is run through the engine that isAlgox selects. The partial
 * results are merged into that record, and the final formula is evaluated over it. The score lists
 * from all models are joined and returned, and a log entry is written for the request.
 */
package kd.scm.srm.common.formula.service.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.srm.common.formula.SrmAutoFormulaReq;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.SrmAutoCalCtxModel;
import kd.scm.srm.common.formula.model.SrmFormulaModel;
import kd.scm.srm.common.formula.service.ISrmCalIsBatchService;
import kd.scm.srm.common.formula.service.SrmAutoCalServiceFactory;
import kd.scm.srm.common.formula.utils.ScDataHandleLogInfoUtils;
import kd.scm.srm.common.formula.utils.SrmAutoCalCtxBuildUtils;
import kd.scm.srm.common.formula.utils.SrmCalResultHelper;

/**
 * @Desc 平铺（非批量）公式计算处理
 */
public class SrmCalSingleService implements ISrmCalIsBatchService {

    private static final Log LOG = LogFactory.getLog(SrmCalSingleService.class);

    /**
     * Entry point for the non-batch path. The returned list follows the order of the request rows,
     * and one row can add several entries through getCalResultList. The request must hold at least
     * one data row, because the index id is read from the first row.
     */
    @Override
    public List<SrmGetAutoScoreReq> doAutoCal(SrmAutoFormulaReq srmAutoFormulaReq,
                                              DynamicObject formulaDy, Boolean isAlgox, Integer timeOut) {
        LOG.info("平铺处理计算中，srmAutoFormulaReq={}", srmAutoFormulaReq.toString());

        // 构造返回结果
        List<SrmGetAutoScoreReq> list = new ArrayList<>(8);
        Long orgId = srmAutoFormulaReq.getOrgId();
        String evaDimension = srmAutoFormulaReq.getEvaDimension();
        Date startDate = srmAutoFormulaReq.getStartDate();
        Date endDate = srmAutoFormulaReq.getEndDate();
        Long evaplanId = srmAutoFormulaReq.getEvaplanId();
        List<SrmAutoFormulaReq.SrmAutoFormulaData> datas = srmAutoFormulaReq.getData();
        // This throws if the data list is empty. The index id of the first row is then used to
        // load the record for every model, while each model's own index id goes only into the
        // model.
        SrmAutoFormulaReq.SrmAutoFormulaData firstData = datas.get(0);
        Long indexId = firstData.getIndexId();

        // 每条请求数据对应一个计算模型
        List<SrmFormulaModel> srmFormulaModelList = buildSingleSrmFormulaModel(orgId, evaplanId, evaDimension, startDate, endDate, datas);
        for (SrmFormulaModel model : srmFormulaModelList) {
            // The record is looked up by the model's group org, which comes from each data row,
            // together with the request's plan, the first row's index and the dimension.
            DynamicObject loadCal = SrmCalResultHelper.getCalResult(model.getOrgId(), evaplanId, indexId, evaDimension);
            // Returns null when any sub-expression or the final formula throws, and that null is
            // passed on to getCalResultList.
            loadCal = doAutoCal(loadCal, model, formulaDy, isAlgox, timeOut);
            List<SrmGetAutoScoreReq> calResultList = SrmCalResultHelper.getCalResultList(loadCal, model);
            list.addAll(calResultList);
        }
        LOG.info("平铺处理计算结果={}", JSON.toJSONString(list));
        // For example, with isAlgox true this gives "isBatch:false;isAlgox:true", the same text
        // the private overload logs.
        String config = "isBatch:false;isAlgox:" + isAlgox;
        String resultDesc = ResManager.loadKDString("平铺计算子表达式result", "SrmCalSingleService_0", "scm-srm-common", new Object[0]);
        ScDataHandleLogInfoUtils.info(srmAutoFormulaReq, config, resultDesc, list);
        return list;
    }

    /**
     * Runs the formula's entry rows in collection order. Each row is one sub-expression with its
     * own calculation context. A non-null engine result is merged into loadCal and saved before
     * the next row runs. After the loop the whole formula is evaluated against the merged record.
     * Any exception is logged with the model and null is returned in place of a record.
     */
    private DynamicObject doAutoCal(DynamicObject loadCal, SrmFormulaModel req, DynamicObject formulaDy, Boolean isAlgox, Integer timeOut) {
        String config = "isBatch:false;isAlgox:" + isAlgox;
        try {

            // 整个公式
            String formula = formulaDy.getString("formula");
            DynamicObjectCollection entryEntitys = formulaDy.getDynamicObjectCollection("entryentity");
            for (int i = 0; i < entryEntitys.size(); i++) {
                // 获取当前子表达式
                DynamicObject dy = entryEntitys.get(i);
                String entitycode = dy.getString("entitycode");
                // 构造计算参数
                SrmAutoCalCtxModel ctx = SrmAutoCalCtxBuildUtils.buildCtx(req, dy, timeOut);

                // 记录计算参数信息，用于错误提示
                if (LOG.isDebugEnabled()) {
                    LOG.info("计算参数封装={}", ctx.toString());
                }

                // 调用算法引擎获取结果
                SrmGetAutoScoreReq model = SrmAutoCalServiceFactory.getISrmAutoCalAlgoService(isAlgox).queryDataSet(req, dy, ctx);

                String resultDesc = ResManager.loadKDString("平铺计算子表达式result", "SrmCalSingleService_0", "scm-srm-common", new Object[0]);
                // The log label counts from one, so the third entry row (i = 2) is logged with the
                // localized prefix followed by "3:".
                String resultStr = resultDesc + (i + 1) + ":";
                ScDataHandleLogInfoUtils.info(req, ctx.toString(), config, config, resultStr, model);

                // A null engine result leaves loadCal as it is, so that sub-expression adds
                // nothing to the final formula.
                if (model != null) {
                    loadCal = SrmCalResultHelper.saveOrNewCalResult(loadCal, model,
                            req, formula, entitycode);
                    SrmCalResultHelper.saveCalResult(loadCal);
                }
            }
            // Runs only after every entry row has been merged, so the full formula sees all
            // sub-results.
            return SrmCalResultHelper.calFinalFormula(loadCal, req, formula);
        } catch (Exception e) {
            LOG.error("平铺计算出现异常e=", e);
            // 记录异常信息
            ScDataHandleLogInfoUtils.error(req, config, e);
            return null;
        }

    }

    /**
     * 按请求数据构造 SrmFormulaModel 信息
     *
     * @param orgId
     * @param evaplanId
     * @param evaDimension
     * @param startDate
     * @param endDate
     * @param datas
     * @return SrmFormulaModel List
     */
    private List<SrmFormulaModel> buildSingleSrmFormulaModel(Long orgId, Long evaplanId, String evaDimension, Date startDate, Date endDate, List<SrmAutoFormulaReq.SrmAutoFormulaData> datas) {
        // Builds one model per data row, in input order. The period, dimension and plan are shared
        // by all rows, while org, index, score detail, material, category, supplier, score task
        // and formula ids come from each row. Every model is marked non-batch. An empty list gives
        // an empty result.
        List<SrmFormulaModel> srmFormulaModelList = new ArrayList<>(8);
        for (SrmAutoFormulaReq.SrmAutoFormulaData data : datas) {
            SrmFormulaModel model = new SrmFormulaModel();
            model.setEndDate(endDate);
            model.setEvaDimension(evaDimension);
            model.setOrgId(data.getGroupOrgId());
            model.setStartDate(startDate);
            model.setEvaplanId(evaplanId);
            model.setIndexId(data.getIndexId());
            model.setIndexScoreDetailId(data.getIndexScoreDetailId());
            model.setMaterialId(data.getMaterialId());
            model.setCategoryId(data.getCategoryId());
            model.setSupplierId(data.getSupplierId());
            model.setScoreTaskId(data.getScoreTaskId());
            model.setFormulaId(data.getFormulaId());
            model.setBatch(false);
            srmFormulaModelList.add(model);
        }
        return srmFormulaModelList;
    }

}
