/*
 * Host stand-in for kd.bos.servicehelper.operation.SaveServiceHelper: stores objects, giving a new
 * one the next id; a saved object replaces the stored one of its id.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaveServiceHelper {

    private static final AtomicLong IDS = new AtomicLong(100000);

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.get("id") == null) {
                object.set("id", IDS.incrementAndGet());
            }
            java.util.List<DynamicObject> stored = QueryServiceHelper.stored(object.getEntityName());
            int at = 0;
            while (at < stored.size() && !stored.get(at).get("id").equals(object.get("id"))) {
                at++;
            }
            if (at < stored.size()) {
                stored.set(at, object);
            } else {
                stored.add(object);
            }
        }
        return objects;
    }
}
