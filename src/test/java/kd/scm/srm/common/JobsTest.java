/*
 * Runs the formula scoring, the approval expiry task, bill link building, attachment path
 * extraction, scorer recipient lists and registration notices against the store that
 * HostExample.seed fills once before all tests. Each test checks its outcome against fixed values
 * from that seed. Tests share the seeded store and the static MessageUtil.SENT list, so anything a
 * test changes stays for the tests run after it.
 */
package kd.scm.srm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.HostExample;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.MessageUtil;
import kd.scm.srm.common.formula.service.impl.SrmCalSingleService;
import kd.scm.srm.common.task.SrmSupApproveTempExpiry;
import kd.scm.srm.common.util.BuildUrlToSrm;
import kd.scm.srm.common.util.SrmAttachUtil;
import kd.scm.srm.common.util.SrmChangeScorerSendMsgToScorerEventService;
import kd.scm.srm.common.util.SrmRescoreSendMsgToScorerEventService;
import kd.scm.srm.common.util.SrmSupplierRegEventService;

/** The jobs over the example's seeded store. */
class JobsTest {

    /**
     * Runs once for the whole class rather than before each test, so every test reads the same
     * seeded store.
     */
    @BeforeAll
    static void seed() {
        HostExample.seed();
    }

    @Test
    void formulaScoresEachSupplierAndFallsBackToDefaults() {
        DynamicObject formula = BusinessDataServiceHelper.load("srm_formula", "id", null)[0];
        // Scores the same first formula once with isAlgox false and once with true, and expects
        // the identical list 90, 50, 100 from both paths.
        for (Boolean isAlgox : new Boolean[]{false, true}) {
            List<Double> scores = new ArrayList<>();
            new SrmCalSingleService().doAutoCal(HostExample.request(), formula, isAlgox, 10)
                    .forEach(score -> scores.add(score.getResult().doubleValue()));
            assertEquals(Arrays.asList(90.0, 50.0, 100.0), scores);
        }
    }

    @Test
    void onlyPastNonFormalApprovalExpires() {
        // Runs the expiry task with an empty parameter map, then reads every approval in load
        // order. Only the first is expected to end with tempstatus "C"; the other two stay "B".
        new SrmSupApproveTempExpiry().execute(RequestContext.get(), new HashMap<>());
        List<Object> statuses = new ArrayList<>();
        for (DynamicObject approve : BusinessDataServiceHelper.load(SrmApproveUtil.SUPPLIER_APPROVE, "id", null)) {
            statuses.add(approve.get("tempstatus"));
        }
        assertEquals(Arrays.asList("C", "B", "B"), statuses);
    }

    @Test
    void questionLinkTakesSourceQuestionIdElseItsOwn() {
        // The key "501" is expected to link to pkId 9001 on srm_supquestion with accountId 1001.
        // The key "502" is expected to link to its own id. The srm_improve event below is expected
        // to link to the form adm_improve.
        Map<String, String> urls = new BuildUrlToSrm().buildBillUrl(new EntityEvent(1L, "", "adm_questioncomp", "save", Arrays.asList("501", "502")));
        assertTrue(urls.get("501").endsWith("?accountId=1001&formId=srm_supquestion&pkId=9001"));
        assertTrue(urls.get("502").endsWith("pkId=502"));
        assertTrue(new BuildUrlToSrm().buildBillUrl(new EntityEvent(2L, "", "srm_improve", "save", Arrays.asList("501")))
                .get("501").endsWith("formId=adm_improve&pkId=501"));
    }

    @Test
    void attachmentPathIsCutAndDecoded() {
        DynamicObjectCollection attachments = new DynamicObjectCollection();
        // The download url holds a percent-encoded path parameter followed by another parameter.
        // The expected path is that value alone, decoded: "%2Fsrm%2Fb%20c.txt" becomes "/srm/b
        // c.txt".
        attachments.add(HostExample.attachment("b c.txt", "http://localhost/download?path=%2Fsrm%2Fb%20c.txt&kdedcba=1"));
        assertEquals("/srm/b c.txt", SrmAttachUtil.buildAttachDir(attachments, "rpt").getFiles()[0].getPath());
    }

    @Test
    void scorerEventsGiveDistinctUsers() {
        // Repeated ids in the comma list (11,12,11) must collapse to one each. Comparing sets
        // leaves order unchecked. Each source is a JSON object wrapped in an extra pair of quotes.
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), new HashSet<>(new SrmChangeScorerSendMsgToScorerEventService()
                .calcUserIds(new KDBizEvent(1L, "\"{\"scorers\":\"11,12,11\"}\""))));
        assertEquals(new HashSet<>(Arrays.asList(7L, 8L)), new HashSet<>(new SrmRescoreSendMsgToScorerEventService()
                .calcUserIds(new KDBizEvent(2L, "\"{\"rptparam\":\"7,8,7\"}\""))));
    }

    @Test
    void registrationNoticeGoesByPhoneElseMailWithMainPageElseNothing() {
        // SENT is static and shared, so it is cleared here to count only this test's messages.
        MessageUtil.SENT.clear();
        SrmSupplierRegEventService reg = new SrmSupplierRegEventService();
        reg.handleEvent(new EntityEvent(5L, "[{\"regphone\":\"13800138000\"}]", "srm_supplierreg", "reject", null));
        reg.handleEvent(new EntityEvent(6L, "[{\"phone\":\"sup@example.com\"}]", "srm_supplierreg", "unsubmit", null));
        // This call is expected to send nothing, since only two messages are counted after it.
        reg.regFailSendMsg("srm_supplierreg", "abc", "t", "c", null);
        assertEquals(2, MessageUtil.SENT.size());
        assertTrue(MessageUtil.SENT.get(0).startsWith("sms to [13800138000]"));
        assertTrue(MessageUtil.SENT.get(1).matches("email to \\[sup@example.com\\].*/srm/main"));
        // Data with neither regphone nor phone sends nothing, and handleEvent is expected to
        // return the event id 8.
        assertEquals(8L, reg.handleEvent(new EntityEvent(8L, "[{\"name\":\"x\"}]", "e", "reject", null)));
    }
}
