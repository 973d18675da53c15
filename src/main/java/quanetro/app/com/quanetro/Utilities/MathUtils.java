/*
 * Static helpers that round floats to two decimal places and format a count of seconds as an
 * hours-minutes-seconds clock string.
 */
package quanetro.app.com.quanetro.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class MathUtils {
    private static final Locale rusLocale = new Locale("ru", "RU");

    public static float roundTwoDecimals(float value)  {
        // Scales by 100, rounds to the nearest whole number, then divides back: 3.14159 becomes
        // 314.159, rounds to 314, and gives 3.14.
        return (float) ((double) Math.round((double) value * 100) / 100);
    }

    public static String convertSecondToHHMMString(long secTime)
    {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", rusLocale);
        df.setTimeZone(tz);
        // Seconds become epoch milliseconds formatted in UTC, so 3725 gives 01:02:05; counts of a
        // day or more wrap around.
        return df.format(new Date(secTime*1000L));
    }
}
