/*
 * Stand-in for the sibling module's kd.scm.common.util.DateUtil.
 */
package kd.scm.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /** 23:59:59 of the given day. */
    public static Date formatEndDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
