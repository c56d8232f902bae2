package app.support;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatHelper {
    /**
     * Format date.
     * @param dateTime the date time to be formatted.
     * @param dateFormat the format to be applied, or a default one when null or blank.
     * @return the formatted date.
     */
    private String formatDate(DateTime dateTime, String dateFormat){
        if (dateFormat == null || dateFormat.trim().isEmpty()) {
            dateFormat = "dd/MM/yyyy HH:mm:ss";
        }
        final DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat);
        return formatter.print(dateTime);
    }

    public String formatNow(String format) {
        return formatDate(DateTime.now(), format);
    }
}
