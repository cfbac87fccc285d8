/*
 * The host's part, and no more: sets the request context, seeds the stand-in store through the
 * helper calls the code uses, calls each job of the module and prints what came back.
 */
package host;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.MessageUtil;
import kd.scm.srm.common.SrmApproveUtil;
import kd.scm.srm.common.enums.SrmEvaDimensionEnum;
import kd.scm.srm.common.formula.SrmAutoFormulaReq;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.service.impl.SrmCalSingleService;
import kd.scm.srm.common.task.SrmSupApproveTempExpiry;
import kd.scm.srm.common.util.BuildUrlToSrm;
import kd.scm.srm.common.util.SrmAttachUtil;
import kd.scm.srm.common.util.SrmChangeScorerSendMsgToScorerEventService;
import kd.scm.srm.common.util.SrmRescoreSendMsgToScorerEventService;
import kd.scm.srm.common.util.SrmSupplierRegEventService;

public class HostExample {

    public static void main(String[] args) {
        // seed must run first: the formula load, the expiry job and the link builder all read the
        // records and the domain.contextUrl property that seed writes.
        seed();

        System.out.println("formula scoring:");
        // Takes the first srm_formula record with no filter, and seed saves exactly one.
        DynamicObject formula = BusinessDataServiceHelper.load("srm_formula", "id", null)[0];
        // Runs the same request twice, once with each value of the flag that
        // SrmAutoCalServiceFactory uses to choose between the srm_autocal and srm_autocal_algox
        // query keys.
        for (Boolean isAlgox : new Boolean[]{false, true}) {
            // A fresh request each pass, with 10 as timeOut. A context built by
            // SrmAutoCalCtxBuildUtils carries that value, and SrmAutoCalAlgoServiceImpl reads it
            // as seconds.
            for (SrmGetAutoScoreReq score : new SrmCalSingleService().doAutoCal(request(), formula, isAlgox, 10)) {
                System.out.println("  isAlgox=" + isAlgox + " supplier " + score.getSupplierId() + " score " + score.getResult());
            }
        }

        System.out.println("expire temporary approvals:");
        // The job gets an empty parameter map and runs under the same RequestContext that seed
        // filled in.
        new SrmSupApproveTempExpiry().execute(RequestContext.get(), new HashMap<>());
        // Reloads every approval after the job and prints each tempstatus. seed saved all three as
        // "B", and SrmApproveUtil writes "C" for expired ones.
        for (DynamicObject approve : BusinessDataServiceHelper.load(SrmApproveUtil.SUPPLIER_APPROVE, "id", null)) {
            System.out.println("  approval " + approve.get("id") + " tempstatus " + approve.get("tempstatus"));
        }

        System.out.println("portal links:");
        BuildUrlToSrm urls = new BuildUrlToSrm();
        // The first event names two seeded question records: 501 has a source question id and 502
        // has none. The second event names srm_improve ids for which nothing is seeded.
        System.out.println("  " + urls.buildBillUrl(new EntityEvent(1L, "", "adm_questioncomp", "save", Arrays.asList("501", "502"))));
        System.out.println("  " + urls.buildBillUrl(new EntityEvent(2L, "", "srm_improve", "save", Arrays.asList("7", "8"))));

        System.out.println("attachment folder:");
        DynamicObjectCollection attachments = new DynamicObjectCollection();
        // Two attachment rows whose urls carry the file path as a percent-encoded query parameter.
        // The second file name contains a space.
        attachments.add(attachment("报告.pdf", "http://localhost/download?path=%2Fsrm%2F%E6%8A%A5%E5%91%8A.pdf&kdedcba=1"));
        attachments.add(attachment("b c.txt", "http://localhost/download?path=%2Fsrm%2Fb%20c.txt"));
        BatchDownloadRequest.Dir dir = SrmAttachUtil.buildAttachDir(attachments, "scorerpt");
        for (BatchDownloadRequest.File file : dir.getFiles()) {
            System.out.println("  " + dir.getName() + ": " + file.getName() + " -> " + file.getPath());
        }

        // The scorer list repeats 11, and the event variables are a JSON object wrapped in an
        // extra pair of quotes.
        System.out.println("changed scorers: " + new SrmChangeScorerSendMsgToScorerEventService()
                .calcUserIds(new KDBizEvent(3L, "\"{\"scorers\":\"11,12,11\"}\"")));
        // Same shape as the scorer event, keyed rptparam, with 7 repeated.
        System.out.println("rescoring: " + new SrmRescoreSendMsgToScorerEventService()
                .calcUserIds(new KDBizEvent(4L, "\"{\"rptparam\":\"7,8,7\"}\"")));

        System.out.println("registration notices:");
        SrmSupplierRegEventService reg = new SrmSupplierRegEventService();
        // Four srm_supplierreg events: a regphone, a phone field holding an email, a phone that is
        // neither, and a row with no contact field at all.
        reg.handleEvent(new EntityEvent(5L, "[{\"regphone\":\"13800138000\"}]", "srm_supplierreg", "reject", null));
        reg.handleEvent(new EntityEvent(6L, "[{\"phone\":\"sup@example.com\"}]", "srm_supplierreg", "unsubmit", null));
        reg.handleEvent(new EntityEvent(7L, "[{\"phone\":\"abc\"}]", "srm_supplierreg", "reject", null));
        // Only the last call's return value is kept and printed.
        Object id = reg.handleEvent(new EntityEvent(8L, "[{\"name\":\"x\"}]", "srm_supplierreg", "reject", null));
        // SENT is read after all four events, so it lists, in order, whatever they sent.
        MessageUtil.SENT.forEach(message -> System.out.println("  " + message));
        System.out.println("  last event id " + id);
    }

    public static SrmAutoFormulaReq request() {
        SrmAutoFormulaReq req = new SrmAutoFormulaReq();
        req.setOrgId(1L);
        req.setEvaplanId(900L);
        // The dimension is given as the enum's string value "1", and the engine compares it as
        // text.
        req.setEvaDimension(SrmEvaDimensionEnum.SUPPLIER_DIMENSION.getVal());
        // A 30-day window ending now. The seeded bizdate of yesterday falls inside it because
        // request() runs after seed.
        req.setStartDate(day(-30));
        req.setEndDate(day(0));
        // Suppliers 201 and 202 have seeded receipt rows and 203 has none, so 203 exercises the
        // default result.
        req.setData(Arrays.asList(data(201L), data(202L), data(203L)));
        return req;
    }

    private static SrmAutoFormulaReq.SrmAutoFormulaData data(Long supplierId) {
        SrmAutoFormulaReq.SrmAutoFormulaData data = new SrmAutoFormulaReq.SrmAutoFormulaData();
        data.setGroupOrgId(1L);
        data.setIndexId(300L);
        data.setSupplierId(supplierId);
        // 400 plus the supplier id gives 601, 602 and 603, a distinct score task per row.
        data.setScoreTaskId(400L + supplierId);
        return data;
    }

    /** The request context, and the formula t1/t2*100 with t1 = qualified and t2 = received quantity (default 1 each). */
    public static void seed() {
        RequestContext.get().setAccountId("1001");
        RequestContext.get().setTraceId("trace-1");
        // Keeps a domain.contextUrl passed on the command line and sets the local default only
        // when none is given. The seeded portal url below is built from it.
        System.setProperty("domain.contextUrl", System.getProperty("domain.contextUrl", "http://localhost:8080/ierp"));
        DynamicObject formula = BusinessDataServiceHelper.newDynamicObject("srm_formula");
        formula.set("formula", "t1/t2*100");
        formula.getDynamicObjectCollection("entryentity").add(entry("t1", "sum(qualifiedqty)"));
        formula.getDynamicObjectCollection("entryentity").add(entry("t2", "sum(receiveqty)"));
        SaveServiceHelper.save(new DynamicObject[]{formula});
        // Each row is {supplier, qualified, received}. Supplier 201 totals 135 qualified of 150
        // received and 202 totals 30 of 60, so t1/t2*100 over those sums gives 90 and 50.
        for (Object[] row : new Object[][]{{201L, 90, 100}, {201L, 45, 50}, {202L, 30, 60}}) {
            DynamicObject data = BusinessDataServiceHelper.newDynamicObject("srm_receivedata");
            data.set("org", 1L);
            data.set("supplier", row[0]);
            data.set("bizdate", day(-1));
            // The Integer goes through text so that BigDecimal holds the exact whole number.
            data.set("qualifiedqty", new BigDecimal(row[1].toString()));
            data.set("receiveqty", new BigDecimal(row[2].toString()));
            SaveServiceHelper.save(new DynamicObject[]{data});
        }
        // Three approvals, all with tempstatus "B" and billstatus "C". Two expired yesterday, with
        // supplier status "B" and "C", and one expires in five days.
        approve("B", day(-1));
        approve("C", day(-1));
        approve("B", day(5));
        for (Object[] row : new Object[][]{{501L, "9001"}, {502L, null}}) {
            DynamicObject question = BusinessDataServiceHelper.newDynamicObject("adm_questioncomp");
            question.set("id", row[0]);
            question.set("srcsupquestionid", row[1]);
            SaveServiceHelper.save(new DynamicObject[]{question});
        }
        DynamicObject url = BusinessDataServiceHelper.newDynamicObject("pbd_settingurl");
        url.set("number", "srmmainpage");
        url.set("url", System.getProperty("domain.contextUrl") + "/srm/main");
        SaveServiceHelper.save(new DynamicObject[]{url});
    }

    /**
     * The regex in SrmAutoCalCtxBuildUtils turns "sum(qualifiedqty)" into one sum function with
     * the context expression "qualifiedqty". With groupfields "supplier", the engine then queries
     * the columns supplier,qualifiedqty.
     */
    private static DynamicObject entry(String code, String expr) {
        DynamicObject entry = new DynamicObject("entryentity");
        entry.set("entitycode", code);
        entry.set("dataentity", "srm_receivedata");
        entry.set("expr", expr);
        entry.set("groupfields", "supplier");
        entry.set("defaultresult", BigDecimal.ONE);
        return entry;
    }

    /**
     * The supplier status sits two levels down, at approval.supplier.supplier.supplier_status,
     * because an srm_supplier wraps a bd_supplier.
     */
    private static void approve(String supplierStatus, Date expiry) {
        DynamicObject supplier = new DynamicObject("bd_supplier");
        supplier.set("supplier_status", supplierStatus);
        DynamicObject srmSupplier = new DynamicObject("srm_supplier");
        srmSupplier.set("supplier", supplier);
        DynamicObject approve = BusinessDataServiceHelper.newDynamicObject(SrmApproveUtil.SUPPLIER_APPROVE);
        approve.set("tempstatus", "B");
        approve.set("expirydate", expiry);
        approve.set("billstatus", "C");
        approve.set("supplier", srmSupplier);
        SaveServiceHelper.save(new DynamicObject[]{approve});
    }

    /**
     * One attachment entry: a row whose fbasedataid holds a bd_attachment carrying the name and
     * url.
     */
    public static DynamicObject attachment(String name, String url) {
        DynamicObject info = new DynamicObject("bd_attachment");
        info.set("name", name);
        info.set("url", url);
        DynamicObject row = new DynamicObject("attachment");
        row.set("fbasedataid", info);
        return row;
    }

    /**
     * Shifts today by offset whole days and keeps the current time of day; a negative offset goes
     * back.
     */
    private static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }
}
