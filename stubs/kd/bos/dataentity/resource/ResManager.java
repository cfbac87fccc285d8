/*
 * Host stand-in for kd.bos.dataentity.resource.ResManager: gives the given text, formatted with
 * any arguments; there are no other languages here.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
