/*
 * Counts calendar days between two dates by moving each one back to its local midnight.
 */
package com.baidu.vrbrowser.utils.date;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {
    /**
     * 两个日期相差的自然日数（按本地时区的日界），end 早于 start 时为负
     */
    public static int daysBetween(Date start, Date end) {
        // Rounding instead of truncating absorbs 23- or 25-hour days at daylight-saving changes: a
        // 23-hour gap gives 0.958, which rounds to 1.
        return (int) Math.round((dayStart(end) - dayStart(start)) / (24 * 60 * 60 * 1000.0));
    }

    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
