/*
 * Small date helpers, each call to instance() giving a new object: the current moment, the start
 * of a date's day, and a short date in the locale's format.
 */
package pl.selronia.fuelmemories.app.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private DateUtil() {
    }

    public static DateUtil instance() {
        return new DateUtil();
    }

    public Date now() {
        return new Date();
    }

    /**
     * The same day at 00:00:00.000, so that two moments of one day compare equal.
     */
    public Date trim(Date date) {
        // Calendar.getInstance uses the default time zone, so midnight here is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public String formatShortDate(Date date) {
        // The format object follows the default locale, so the same date prints differently on
        // other devices.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }
}
