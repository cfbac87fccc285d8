/*
 * Event service plugin that works out which user ids get the notice when an evaluation report is
 * sent back for rescoring. It drops the first and last character of the event source, reads the
 * remainder as a JSON map and splits its comma-separated rptparam value into user ids.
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
 * 评估报告退回重评，通知评委的事件服务
 */
public class SrmRescoreSendMsgToScorerEventService implements IEventServicePlugin {

    private static final Log log = LogFactory.getLog(SrmRescoreSendMsgToScorerEventService.class);

    public List<Long> calcUserIds(KDBizEvent evt) {
        log.info("评估报告退回重评发送消息开始" + evt);
        String source = evt.getSource();
        Set<Long> evapersonSet = null;

        try {
            String json = source.substring(1, source.length() - 1);
            evapersonSet = new HashSet<>(10);
            Map<String,String> paramMap = JacksonJsonUtil.fromJSON(json, Map.class);
            String rptparam = paramMap.get("rptparam");
            String[] scorerIds = rptparam.split(",");
            // Repeated ids collapse in the set, so rptparam 7,8,7 gives ids 7 and 8, in no fixed
            // order.
            for (String scorerId:scorerIds){
                evapersonSet.add(Long.parseLong(scorerId));
            }

        } catch (IOException e) {
            log.info("评估报告退回重评发送消息失败，source：" + source+"evapersonSet:"+evapersonSet);
        }
        return new ArrayList<>(evapersonSet);
    }
}
