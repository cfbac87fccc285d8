/*
 * Host stand-in for kd.bos.orm.query.QFilter: a condition on a property, with further conditions
 * joined by and. A dotted property such as supplier.supplier.supplier_status is followed through
 * referenced objects. test(object) is the stand-in's own matcher over the in-memory store.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.formula.excel.Expr;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    public boolean test(DynamicObject object) {
        Object actual = object;
        for (String name : property.split("\\.")) {
            actual = actual instanceof DynamicObject ? ((DynamicObject) actual).get(name) : null;
        }
        if (!matches(actual)) {
            return false;
        }
        for (QFilter filter : ands) {
            if (!filter.test(object)) {
                return false;
            }
        }
        return true;
    }

    private boolean matches(Object actual) {
        if ("in".equals(cp)) {
            for (Object item : (Collection<?>) value) {
                if (actual != null && Expr.compare(actual, item) == 0) {
                    return true;
                }
            }
            return false;
        }
        if (actual == null || value == null) {
            return "!=".equals(cp) && actual != value;
        }
        int c = Expr.compare(actual, value);
        switch (cp) {
            case "=": return c == 0;
            case "!=": return c != 0;
            case "<": return c < 0;
            case ">": return c > 0;
            case "<=": return c <= 0;
            case ">=": return c >= 0;
            // Operators other than in and those above, such as like, throw in this stub, though
            // the host QFilter accepts them.
            default: throw new IllegalArgumentException("unsupported compare " + cp);
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
