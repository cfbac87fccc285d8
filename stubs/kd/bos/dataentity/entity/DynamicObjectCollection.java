/*
 * Host stand-in for kd.bos.dataentity.entity.DynamicObjectCollection: an ordered list of objects.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
