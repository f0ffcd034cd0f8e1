/*
 * Keeps settings for this run in static fields, which last only as long as the process. Whether
 * the user has reviewed the app is kept in the private "ScreenRecorder" preferences, so that flag
 * survives restarts.
 */
package com.idragonit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in memory for this run, and the review flag kept in the preferences.
 */
public class SettingUtils {

    /** Label of the Pro purchase buttons. */
    public static String DISPLAY_PRICE__PREMIUM = "Upgrade to Pro";

    /** Set when a recording has finished; the home list's review check clears it. */
    public static boolean RECORDING_STATUS = false;

    /** Set while saving should stop. */
    public static boolean STOP_TRIMMING = false;

    /**
     * Key of the review flag; isReviewed and giveReview must use the same one.
     */
    private static final String KEY_REVIEWED = "reviewed";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ScreenRecorder", Context.MODE_PRIVATE);
    }

    public static boolean isReviewed(Context context) {
        return prefs(context).getBoolean(KEY_REVIEWED, false);
    }

    /**
     * apply() writes in the background, but later reads in this process already see true.
     */
    public static void giveReview(Context context) {
        prefs(context).edit().putBoolean(KEY_REVIEWED, true).apply();
    }
}
