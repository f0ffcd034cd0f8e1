/*
 * onCreate runs before any activity, so VIDEO_PATH is ready before MainActivity first builds a
 * path. That path is a Movies folder inside the app's own external files folder.
 */
package us.pelvalix.recorder;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Keeps the application context for code that runs without one, such as RecorderDatabase's
 * fallback, and sets MainActivity.VIDEO_PATH.
 */
public class RecorderApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        MainActivity.VIDEO_PATH = new File(getExternalFilesDir(null), Environment.DIRECTORY_MOVIES).getPath();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
