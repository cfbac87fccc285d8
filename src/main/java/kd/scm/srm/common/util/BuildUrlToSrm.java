/*
 * Event service plugin that turns each business key of an entity event into a portal link made of
 * the domain context URL, the current account id, a form id looked up by entity number and a
 * primary key. For question feedback events it first queries the records and swaps each key for
 * its source supplier question id. The returned map stays keyed by the original business key.
 */
package kd.scm.srm.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;

/**
 * 生成采购门户的跳转链接
 */
public class BuildUrlToSrm implements IEventServicePlugin {

    /**
     * Maps the event's entity number to the formId put in the link; an unmapped entity number
     * appends the text null.
     */
    private static final Map<String, String> BILL_FORM_ID = new HashMap<>(32);

    /**
     * Every construction writes the same seven entries into the shared static map, so later
     * instances overwrite them with identical values.
     */
    public BuildUrlToSrm() {
        // 评估报告
        BILL_FORM_ID.put("srm_scorerpt", "adm_score");
        // 整改单
        BILL_FORM_ID.put("srm_improve", "adm_improve");
        // 考察单
        BILL_FORM_ID.put("srm_examine", "adm_examine");
        // 送样通知
        BILL_FORM_ID.put("srm_samplenotify", "adm_samplenotify_in");
        // 评估计划
        BILL_FORM_ID.put("srm_evaplan", "srm_scorehelper");
        // 问题反馈，打开供应商问题清单
        BILL_FORM_ID.put("adm_questioncomp", "srm_supquestion");
        // 评估计划批量委派，批量确认
        BILL_FORM_ID.put("srm_evaplan_batch", "srm_scorehelper_inh");
    }

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> map = new HashMap<>(8);

        EntityEvent entityEvent = (EntityEvent)evt;
        String entityNumber = entityEvent.getEntityNumber();
        //采购门户地址
        String domainContextUrl = UrlService.getDomainContextUrl();
        String accountId = RequestContext.get().getAccountId();
        List<String> businessKeys = entityEvent.getBusinesskeys();

        HashMap<String, String> idMap = new HashMap<>(12);

        // Only adm_questioncomp events fill idMap; for any other entity it stays empty and each
        // business key is used unchanged as pkId.
        if ("adm_questioncomp".equals(entityNumber)) {
            List<Long> ids = businessKeys.stream().map(x -> Long.valueOf(x)).collect(Collectors.toList());
            DynamicObjectCollection query = QueryServiceHelper.query("adm_questioncomp",
                "id,srcsupquestionid",
                new QFilter[]{new QFilter("id", "in", ids)});
            for (DynamicObject dynamicObject : query) {
                String id = dynamicObject.get("id").toString();
                idMap.put(id, dynamicObject.getString("srcsupquestionid"));
            }
        }

        for (String businessKey : businessKeys) {
            Long pkid = Long.valueOf(businessKey);
            // A key with no source question id, or an empty one, keeps its own id; e.g. key 5
            // whose srcsupquestionid is 9 gives pkId=9, while the map entry is still keyed by 5.
            if (idMap.size() > 0) {
                String srcSupQuestionId = idMap.get(businessKey);
                if (StringUtils.isNotEmpty(srcSupQuestionId)) {
                    pkid = Long.valueOf(srcSupQuestionId);
                }
            }

            StringBuilder url = new StringBuilder();
            url.append(domainContextUrl)
                .append("?accountId=").append(accountId)
                .append("&formId=").append(BILL_FORM_ID.get(entityNumber))
                .append("&pkId=").append(pkid);

            map.put(businessKey, url.toString());
        }

        return map;
    }

}
