/*
 * Formats the current time, or a given epoch-millisecond value, with a pattern under the Korean
 * locale, using a fresh formatter each call.
 */
package galtetia.smartPowermanagement.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {
    public static String formatNow(String format) {
        return formatMillis(format, System.currentTimeMillis());
    }

    public static String formatMillis(String format, long millis) {
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.KOREA);
        return sf.format(millis);
    }
}
