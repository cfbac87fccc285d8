/*
 * Host stand-in for kd.bos.servicehelper.QueryServiceHelper: reads the stand-in store in saving
 * (id) order. Fields are comma-separated property paths; a referenced object gives its id.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static List<DynamicObject> stored(String entityName) {
        return BusinessDataServiceHelper.STORE.computeIfAbsent(entityName, k -> new ArrayList<>());
    }

    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> values : select(entityName, fields, filters)) {
            DynamicObject object = new DynamicObject(entityName);
            values.forEach(object::set);
            result.add(object);
        }
        return result;
    }

    /**
     * algoKey and orderBy are ignored in this stub, so rows come in saving order, unlike the host
     * helper, which sorts by orderBy.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String fields, QFilter[] filters, String orderBy) {
        List<Row> rows = new ArrayList<>();
        for (Map<String, Object> values : select(entityName, fields, filters)) {
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }

    private static List<Map<String, Object>> select(String entityName, String fields, QFilter[] filters) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject object : BusinessDataServiceHelper.find(entityName, filters)) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : fields.split(",")) {
                Object value = object;
                for (String name : field.trim().split("\\.")) {
                    value = value instanceof DynamicObject ? ((DynamicObject) value).get(name) : null;
                }
                values.put(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
            result.add(values);
        }
        return result;
    }
}
