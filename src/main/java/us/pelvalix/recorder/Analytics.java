/*
 * Writes each app event to the Android log at info level, under the "Analytics" tag, as "event:
 * value", and every public method is one such event. For example, compatibility(3) logs
 * "compatibility risk: 3" and sharedVideo() logs "shared video: 1".
 */
package us.pelvalix.recorder;

import android.util.Log;

/**
 * Logs each event with its value. The app ships no analytics service.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    private static void log(String event, Object value) {
        Log.i(TAG, event + ": " + value);
    }

    public static void review(boolean given) {
        log("review", given);
    }

    public static void compatibility(int risks) {
        log("compatibility risk", risks);
    }

    public static void compatibility(boolean compatible) {
        log("compatibility", compatible);
    }

    public static void sharedVideo() {
        log("shared video", 1);
    }

    public static void deletedVideo() {
        log("deleted video", 1);
    }

    public static void saveVideoFirstPart(int saved) {
        log("save video first part", saved);
    }
}
