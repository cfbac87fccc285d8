/*
 * Scheduled task that builds one combined filter over supplier approval records and passes it,
 * with the flag true, to SrmApproveUtil.updateSupplierTempExpiry; the task's parameter map is not
 * read.
 */
package kd.scm.srm.common.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.common.util.DateUtil;
import kd.scm.srm.common.SrmApproveUtil;

/**
 * 到供应商审核审批流时间后，变更供应商临时状态为过期
 */
public class SrmSupApproveTempExpiry extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        QFilter qFilter = new QFilter("tempstatus", "=", "B");
        Date today = DateUtil.formatEndDate(new Date());//今天23:59:59
        // Comparing against the end of today selects anything expiring earlier today too, e.g. an
        // expiry of 10:00 today is before 23:59:59.
        qFilter.and("expirydate", "<", today);
        qFilter.and("billstatus", "=", "C");
        qFilter.and("supplier.supplier.supplier_status", "!=", BillAssistConstant.SUPPLIER_STATUS_FORMAL);
        SrmApproveUtil.updateSupplierTempExpiry(qFilter, true);
    }

}
