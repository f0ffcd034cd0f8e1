/*
 * Formats a card's date in the device's language: month abbreviation, day, year, then 24-hour
 * time.
 */
package us.pelvalix.recorder.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** The date shown on a recording's card. */
    public static String getVideoDate(Date date) {
        return new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.getDefault()).format(date);
    }
}
