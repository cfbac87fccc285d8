/*
 * Host stand-in for kd.bos.algo.GroupbyDataSet: rows grouped by the given fields, with aggregates
 * added one by one and computed by finish. count(column) names its column after the column.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.formula.excel.Expr;

public class GroupbyDataSet {

    private final List<Row> rows;
    private final String[] fields;
    private final List<String[]> aggregates = new ArrayList<>();

    GroupbyDataSet(List<Row> rows, String[] fields) {
        this.rows = rows;
        this.fields = fields;
    }

    public GroupbyDataSet sum(String column, String alias) {
        return add("sum", column, alias);
    }

    public GroupbyDataSet avg(String column, String alias) {
        return add("avg", column, alias);
    }

    public GroupbyDataSet min(String column, String alias) {
        return add("min", column, alias);
    }

    public GroupbyDataSet max(String column, String alias) {
        return add("max", column, alias);
    }

    public GroupbyDataSet count(String column) {
        return add("count", column, column);
    }

    private GroupbyDataSet add(String function, String column, String alias) {
        aggregates.add(new String[]{function, column, alias});
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();
        for (Row row : rows) {
            List<Object> key = new ArrayList<>();
            for (String field : fields) {
                key.add(row.get(field));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        List<Row> result = new ArrayList<>();
        for (Map.Entry<List<Object>, List<Row>> group : groups.entrySet()) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 0; i < fields.length; i++) {
                values.put(fields[i], group.getKey().get(i));
            }
            for (String[] aggregate : aggregates) {
                values.put(aggregate[2], aggregate(aggregate[0], aggregate[1], group.getValue()));
            }
            result.add(new Row(values));
        }
        return new DataSet(result);
    }

    private static Object aggregate(String function, String column, List<Row> rows) {
        BigDecimal total = null;
        int count = 0;
        for (Row row : rows) {
            BigDecimal value = Expr.toNumber(row.get(column));
            if (value == null) {
                continue;
            }
            count++;
            if (total == null) {
                total = value;
            } else if ("min".equals(function)) {
                total = total.min(value);
            } else if ("max".equals(function)) {
                total = total.max(value);
            } else {
                total = total.add(value);
            }
        }
        if ("count".equals(function)) {
            return BigDecimal.valueOf(count);
        }
        return "avg".equals(function) && total != null ? total.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64) : total;
    }
}
