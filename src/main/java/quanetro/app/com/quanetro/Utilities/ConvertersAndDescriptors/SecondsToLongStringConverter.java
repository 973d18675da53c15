/*
 * Formats a seconds count as an HH:mm:ss string by treating it as a time since the epoch.
 */
package quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SecondsToLongStringConverter implements ISecondsConverter {
    private final TimeZone tz = TimeZone.getTimeZone("UTC");
    private final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

    public SecondsToLongStringConverter() {
        // UTC keeps the device's time zone offset from shifting the hours, so 3725 seconds shows
        // as 01:02:05.
        df.setTimeZone(tz);
    }

    @Override
    public String convertToString(long seconds) {
        return df.format(new Date(seconds * 1000L));
    }
}
