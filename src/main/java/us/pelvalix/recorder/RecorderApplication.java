package us.pelvalix.recorder;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that runs without one, such as RecorderDatabase's
 * fallback and MainActivity.VIDEO_PATH.
 */
public class RecorderApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
