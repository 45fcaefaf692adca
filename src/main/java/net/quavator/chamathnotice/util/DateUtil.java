/*
 * Reformats a timestamp string into a Korean-locale time of day.
 */
package net.quavator.chamathnotice.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    //"yyyy-MM-dd HH:mm:ss" 를 "오후 3:05" 형태로 변환
    public static String formatTimeA(String regDate) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(regDate);
            return new SimpleDateFormat("a h:mm", Locale.KOREA).format(date);
        } catch (Exception e) {
            // Any parse failure returns the original text, so callers still have something to
            // display.
            return regDate;
        }
    }
}
