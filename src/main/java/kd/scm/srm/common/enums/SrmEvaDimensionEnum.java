/*
 * Evaluation dimensions: what one score is given to.
 */
package kd.scm.srm.common.enums;

public enum SrmEvaDimensionEnum {

    SUPPLIER_DIMENSION("1"),
    MATERIAL_DIMENSION("2"),
    CATEGORY_DIMENSION("3");

    private final String val;

    SrmEvaDimensionEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
