// Stand-in for the time-selector library com.hh.timeselector (not served by any registry).
// Only the member the app calls: getDateStr(hour, minute).
package com.hh.timeselector.timeutil.datedialog;

import java.util.Locale;

public class PowerDateUtils {

    /** "HH:mm", e.g. (9, 5) gives "09:05". */
    public static String getDateStr(int hour, int minute) {
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
    }
}
