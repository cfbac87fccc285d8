/*
 * Host stand-in for kd.bos.config.client.util.StringUtils.
 */
package kd.bos.config.client.util;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
