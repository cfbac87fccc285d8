/*
 * Host stand-in for kd.bos.formula.excel.BinaryExpr: an operator with a left and a right operand.
 * Arithmetic over a null operand gives null.
 */
package kd.bos.formula.excel;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

public class BinaryExpr extends Expr {

    private final String op;
    private final Expr left;
    private final Expr right;

    public BinaryExpr(String op, Expr left, Expr right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public Expr getLeft() {
        return left;
    }

    public Expr getRight() {
        return right;
    }

    @Override
    public Object eval(Map<String, Object> vars) {
        Object a = left.eval(vars);
        if ("and".equals(op) || "or".equals(op)) {
            boolean l = Boolean.TRUE.equals(a);
            if ("and".equals(op) ? !l : l) {
                return l;
            }
            return Boolean.TRUE.equals(right.eval(vars));
        }
        Object b = right.eval(vars);
        switch (op) {
            case "=": return a != null && b != null && compare(a, b) == 0;
            case "!=": return a == null ? b != null : b == null || compare(a, b) != 0;
            case "<": return a != null && b != null && compare(a, b) < 0;
            case ">": return a != null && b != null && compare(a, b) > 0;
            case "<=": return a != null && b != null && compare(a, b) <= 0;
            case ">=": return a != null && b != null && compare(a, b) >= 0;
            default:
        }
        BigDecimal x = toNumber(a);
        BigDecimal y = toNumber(b);
        if (x == null || y == null) {
            return null;
        }
        switch (op) {
            case "+": return x.add(y);
            case "-": return x.subtract(y);
            case "*": return x.multiply(y);
            default: return x.divide(y, java.math.MathContext.DECIMAL64);
        }
    }

    @Override
    public void collectNames(Set<String> names) {
        left.collectNames(names);
        right.collectNames(names);
    }

    @Override
    public String toString() {
        return left + op + right;
    }
}
