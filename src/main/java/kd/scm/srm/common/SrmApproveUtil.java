/*
 * Supplier approval helpers. updateSupplierTempExpiry sets the temporary status of the supplier
 * approval records (srm_supapprove) that match the filter to expired ("C").
 */
package kd.scm.srm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SrmApproveUtil {

    public static final String SUPPLIER_APPROVE = "srm_supapprove";

    /** Temporary status: expired. */
    public static final String TEMP_STATUS_EXPIRED = "C";

    /**
     * @param isSave whether the changed records are saved
     * @return the changed records
     */
    public static DynamicObject[] updateSupplierTempExpiry(QFilter qFilter, boolean isSave) {
        DynamicObject[] approves = BusinessDataServiceHelper.load(SUPPLIER_APPROVE, "id,tempstatus", new QFilter[]{qFilter});
        for (DynamicObject approve : approves) {
            approve.set("tempstatus", TEMP_STATUS_EXPIRED);
        }
        if (isSave && approves.length > 0) {
            SaveServiceHelper.save(approves);
        }
        return approves;
    }
}
