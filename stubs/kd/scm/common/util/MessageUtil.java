/*
 * Stand-in for the sibling module's kd.scm.common.util.MessageUtil. There is no SMS or mail server
 * here: each message it is asked to send is kept in SENT, where a caller can read it, and logged.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MessageUtil {

    private static final Log LOG = LogFactory.getLog(MessageUtil.class);

    public static final List<String> SENT = new ArrayList<>();

    public static void sendSmsNoConfig(String entityNumber, List<String> phones, String content, String url) {
        keep("sms to " + phones + ": " + content + (url == null ? "" : " " + url));
    }

    public static void sendEmailNoConfig(String entityNumber, List<String> emails, String content, String title, String url) {
        keep("email to " + emails + ": " + title + " " + content + (url == null ? "" : " " + url));
    }

    private static void keep(String message) {
        SENT.add(message);
        LOG.info(message);
    }
}
