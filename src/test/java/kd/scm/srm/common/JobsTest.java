package kd.scm.srm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.scm.common.util.MessageUtil;
import kd.scm.srm.common.util.SrmChangeScorerSendMsgToScorerEventService;
import kd.scm.srm.common.util.SrmSupplierRegEventService;

class JobsTest {

    @Test
    void changedScorersAreDistinct() {
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), new HashSet<>(new SrmChangeScorerSendMsgToScorerEventService()
                .calcUserIds(new KDBizEvent(1L, "\"{\"scorers\":\"11,12,11\"}\""))));
    }

    @Test
    void registrationNoticeGoesByPhoneElseNothing() {
        MessageUtil.SENT.clear();
        SrmSupplierRegEventService reg = new SrmSupplierRegEventService();
        reg.regFailSendMsg("srm_supplierreg", "13800138000", "t", "c", null);
        reg.regFailSendMsg("srm_supplierreg", "abc", "t", "c", null);
        assertEquals(1, MessageUtil.SENT.size());
        assertTrue(MessageUtil.SENT.get(0).startsWith("sms to [13800138000]"));
        assertEquals(5L, reg.handleEvent(new EntityEvent(5L, "[{\"name\":\"x\"}]", "e", "reject", null)));
    }
}
