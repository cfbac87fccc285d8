/*
 * Stand-in for the sibling module's kd.scm.common.constant.BillAssistConstant.
 */
package kd.scm.common.constant;

public class BillAssistConstant {

    /** Supplier status: formal supplier. */
    public static final String SUPPLIER_STATUS_FORMAL = "C";
}
