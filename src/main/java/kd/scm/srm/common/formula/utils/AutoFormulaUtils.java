/*
 * Shared values of the formula calculation.
 */
package kd.scm.srm.common.formula.utils;

import java.math.BigDecimal;

public class AutoFormulaUtils {

    /** A default result of this value means that no default is set. */
    public static final BigDecimal DEFAULT_VALUE_VAL = new BigDecimal("-1");

    /** The key of one score: org, dimension, supplier and material (or category). */
    public static String buildHashKey(Long orgId, String evaDimension, Long supplierId, Long materialId) {
        return orgId + "_" + evaDimension + "_" + supplierId + "_" + materialId;
    }
}
