/*
 * Date helpers built on DateUtil. One counts the days between two millisecond timestamps, one
 * formats a file's last-modified time, and the getChatTime overloads turn a "yyyy-MM-dd HH:mm:ss"
 * string into either the full date or an elapsed time followed by "前".
 */
package com.belroria.eliveandroid.square.util;

import com.belroria.eliveandroid.utils.DateUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    // 计算相差的天数
    public static int daysBetween(long startTime, long endTime) {
        Date earlydate = new Date(startTime);
        Date latedate = new Date(endTime);
        // Both timestamps are wrapped as Dates and passed to DateUtil.calInterval with unit flag
        // "d".
        return DateUtil.calInterval(earlydate, latedate, "d");
    }

    // 获取modifiedTime(上次修改时间)
    public static String getModifiedTime(String filePath) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // File.lastModified returns 0 for a missing file, so such a path formats as the epoch in
        // local time.
        return formatter.format(new Date(new File(filePath).lastModified()));
    }

    // 获取微聊时间
    public static String getChatTime(String chatTime, int dayNum)
            throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int offday = DateUtil.calInterval(formatter.parse(chatTime), new Date(),
                "d");
        // When more than dayNum days have passed, the original string is returned. Otherwise the
        // milliseconds elapsed since then are formatted by DateUtil and suffixed with "前".
        if (offday > dayNum)
            return chatTime;
        else
            return DateUtil.formatCarLocuStopTime(System.currentTimeMillis()
                    - formatter.parse(chatTime).getTime())
                    + "前";
    }

    /**
     * Same rule as above, but an older time is reformatted with the caller's format, and a recent
     * one goes through DateUtil.formatChatTime.
     */
    public static String getChatTime(SimpleDateFormat format, String chatTime, int dayNum)
            throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int offday = DateUtil.calInterval(formatter.parse(chatTime), new Date(),
                "d");
        if (offday > dayNum)
            return format.format(formatter.parse(chatTime));
        else
            return DateUtil.formatChatTime(System.currentTimeMillis()
                    - formatter.parse(chatTime).getTime())
                    + "前";
    }

    public static String getChatTime(String chatTime)
            throws ParseException {
        // A dayNum of 0 returns the original string once the interval is over zero days.
        return getChatTime(chatTime, 0);
    }
}
