/*
 * Formats dates as text with Joda-Time patterns and is provided as a single shared bean. Both
 * public methods wrap their input in a DateTime and pass it through the private formatter. That
 * formatter uses DATE_TIME_FORMAT when the pattern is null or blank.
 */
package net.norterel.restotablet.utils;

import java.util.Date;

import org.androidannotations.annotations.EBean;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

@EBean(scope = EBean.Scope.Singleton)
public class DateHelper {

    public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Unlike the other patterns, this one separates the date parts with dots and omits seconds.
     */
    public static final String DATE_TIME_WITHOUT_SECONDS_FORMAT = "dd.MM.yyyy HH:mm";

    public String format(Date date, String format) {
        return format(new DateTime(date), format);
    }

    public String formatNow(String format) {
        return format(DateTime.now(), format);
    }

    private String format(DateTime dateTime, String format) {
        if (format == null || format.trim().isEmpty()) {
            format = DATE_TIME_FORMAT;
        }
        return DateTimeFormat.forPattern(format).print(dateTime);
    }
}
