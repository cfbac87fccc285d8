/*
 * Event service plugin that works out which user ids get the notice when an evaluation plan's
 * scorers change. It drops the first and last character of the event source, parses the rest as a
 * JSON map and splits its comma-separated scorers value into user ids.
 */
package kd.scm.srm.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.JacksonJsonUtil;

/**
 * 评估计划评委会变更通知评委的事件服务
 */
public class SrmChangeScorerSendMsgToScorerEventService implements IEventServicePlugin {

    private static final Log log = LogFactory.getLog(SrmChangeScorerSendMsgToScorerEventService.class);

    public List<Long> calcUserIds(KDBizEvent evt) {
        log.info("评估计划变更评委发送消息开始" + evt);
        String source = evt.getSource();
        Set<Long> evapersonSet = null;

        try {
            String json = source.substring(1, source.length() - 1);
            evapersonSet = new HashSet<>(10);
            Map<String,String> paramMap = JacksonJsonUtil.fromJSON(json, Map.class);
            String scorers = paramMap.get("scorers");
            String[] scorerIds = scorers.split(",");
            // The set removes duplicates, so scorers 11,12,11 yield ids 11 and 12, returned in no
            // fixed order.
            for (String scorerId:scorerIds){
                evapersonSet.add(Long.parseLong(scorerId));
            }

        } catch (IOException e) {
            log.info("评估计划变更评委发送消息失败，source：" + source+"evapersonSet:"+evapersonSet);
        }
        return new ArrayList<>(evapersonSet);
    }
}
