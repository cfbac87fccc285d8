/*
 * Parses and evaluates formula text with the platform's formula parser.
 */
package kd.scm.srm.common.formula.utils;

import java.math.BigDecimal;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.formula.excel.Expr;

public class FormulaHelper {

    /** The value of formula over vars, or null when it gives no number. */
    public static BigDecimal execFormula(String formula, Map<String, Object> vars) {
        return Expr.toNumber(parseFormula(formula).eval(vars));
    }

    /** The variable names used in formula, in order of appearance. */
    public static String[] extractVariables(String formula) {
        Set<String> names = new LinkedHashSet<>();
        parseFormula(formula).collectNames(names);
        return names.toArray(new String[0]);
    }

    public static Expr parseFormula(String formula) {
        return Expr.parse(formula);
    }
}
