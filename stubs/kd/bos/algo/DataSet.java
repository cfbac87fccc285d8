/*
 * Host stand-in for kd.bos.algo.DataSet: an in-memory list of rows read once through next or
 * iterated; groupBy and filter give new sets.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.formula.excel.Expr;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;
    private int cursor;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public Row next() {
        return rows.get(cursor++);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows, fields);
    }

    public DataSet filter(String expr) {
        return filter(expr, new HashMap<>());
    }

    /** Keeps the rows for which expr is true, with params read as names beside the columns. */
    public DataSet filter(String expr, Map<String, Object> params) {
        Expr parsed = Expr.parse(expr);
        List<Row> kept = new ArrayList<>();
        for (Row row : rows) {
            Map<String, Object> vars = new HashMap<>(params);
            vars.putAll(row.toMap());
            if (Boolean.TRUE.equals(parsed.eval(vars))) {
                kept.add(row);
            }
        }
        return new DataSet(kept);
    }

    @Override
    public void close() {
    }
}
