/*
 * Gives the tests one way to start MainActivity on a clean phone and to wait for it. reset clears
 * storage and the static state in Constants, and start builds the activity and then calls settle.
 * settle drives the main looper until the home fragment has a view and no ProgressDialog shows.
 * click and message reach into the home list and into dialogs, which the tests then assert on.
 */
package us.pelvalix.recorder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import us.pelvalix.recorder.fragments.HomeFragment;

/** Starts the app as the launcher does and lets the phone's time pass, for the tests and Launch. */
public class Device {

    /** A fresh phone: empty storage, nothing bought. */
    public static void reset() {
        File dir = new File(MainActivity.VIDEO_PATH);
        dir.mkdirs();
        // Only plain files directly in the folder are removed. Calling mkdirs first lets the loop
        // run on a first start, when the folder may not exist yet.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        Constants.RECORDING_LIST.clear();
        Constants.PREMIUM_MEMBERSHIP = false;
        Constants.TRIMMING_MEMBERSHIP = false;
    }

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /** Runs the main thread until the home list is shown and no progress dialog is open. */
    public static void settle(MainActivity activity) {
        // 600 rounds of 100 ms of looper time allow 60 s of app time. The real 50 ms sleep gives
        // background threads, which the looper does not run, time to post their results.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = home(activity) == null || home(activity).getView() == null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                busy |= dialog instanceof ProgressDialog && dialog.isShowing();
            }
            if (!busy) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the app did not settle");
    }

    public static HomeFragment home(MainActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Null while no fragment, or a different one, fills the content view.
        return shown instanceof HomeFragment ? (HomeFragment) shown : null;
    }

    /** Clicks a view of the home list's row, then lets the main thread run. */
    public static void click(MainActivity activity, int row, int id) {
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(id).performClick();
        // Row is a child index of the laid-out list. It equals the list position only while the
        // list is unscrolled and the row is on screen. Idling then runs what the click queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static File video(String name) throws Exception {
        File f = new File(MainActivity.VIDEO_PATH, name);
        // An existing file of that name is kept as it is and still returned.
        f.createNewFile();
        return f;
    }
}
