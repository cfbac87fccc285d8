/*
 * Host stand-in for kd.bos.servicehelper.BusinessDataServiceHelper over the stand-in's one
 * in-memory store: objects kept per entity, in saving order.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /** Copies of the stored objects of the entity that match every filter: a change lasts once saved. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return find(entityName, filters).stream().map(DynamicObject::new).toArray(DynamicObject[]::new);
    }

    static List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject object : STORE.getOrDefault(entityName, new ArrayList<>())) {
            boolean all = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                all &= filter.test(object);
            }
            if (all) {
                found.add(object);
            }
        }
        return found;
    }
}
