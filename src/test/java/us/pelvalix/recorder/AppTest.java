/*
 * Runs the app under Robolectric and checks the device check leading to the home list, what a
 * failed check shows, and how the home list builds rows from files in VIDEO_PATH. It also covers
 * the empty state and the settings RecorderDatabase keeps by path. Device supplies the started
 * activity, its home fragment and the test files, and idling the main looper lets posted work run.
 */
package us.pelvalix.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import us.pelvalix.recorder.beans.RecycleVideoItem.FileType;
import us.pelvalix.recorder.fragments.HomeFragment;
import us.pelvalix.recorder.model.MediaInfo;

/** Start and device check, the home list, the history store. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Runs before each test; static fields such as Constants.RECORDING_LIST and the memberships
     * would otherwise carry over from one test to the next in the same JVM.
     */
    @Before
    public void setUp() {
        Device.reset();
    }

    @Test
    public void deviceCheckShowsHomeOnce() {
        MainActivity activity = Device.start();
        HomeFragment home = Device.home(activity);
        assertTrue(activity.isSupportedDevice());
        assertTrue(activity.getSupportActionBar().isShowing());
        // A second of posted work runs, and the home fragment must still be the same one, so home
        // was not switched in a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(home, Device.home(activity));
        int checks = 0;
        // Both Analytics.compatibility overloads log messages starting with "compatibility", so a
        // count of 1 means the check reported exactly once.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Analytics")) {
            checks += log.msg.startsWith("compatibility") ? 1 : 0;
        }
        assertEquals(1, checks);
        // No files were made, so the home list shows its empty panel.
        assertTrue(home.getView().findViewById(R.id.layout_empty).isShown());
    }

    @Test
    public void failedChecksShowRiskPanelsThatOpenGuides() {
        int sdk = Build.VERSION.SDK_INT;
        // API 19 is below the version that brought MediaProjection, so the version check fails.
        // The field is restored in finally so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int id : new int[] {R.id.layout_risk_version, R.id.layout_risk_app, R.id.layout_risk_pc}) {
                assertTrue(activity.findViewById(id).isShown());
            }
            // Tapping the PC panel must open a guide page through ACTION_VIEW.
            activity.findViewById(R.id.layout_risk_pc).performClick();
            Intent guide = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, guide.getAction());
            assertTrue(guide.getDataString().endsWith("how-to-root-android.htm"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void homeListsRecordingsNewestFirstWithProRowSecond() throws Exception {
        File older = Device.video("20261201_101500.mp4");
        // Modification times follow the same order as the names, so newest first gives the newer
        // file, then the trial, then the older file.
        older.setLastModified(1000000000000L);
        File newer = Device.video("20261203_090000.mp4");
        newer.setLastModified(1100000000000L);
        File trial = Device.video("20261202_120000.xtp");
        trial.setLastModified(1050000000000L);
        // These two names don't fit the recording name pattern, so the scan must skip them: the
        // four rows are three recordings plus the Pro row.
        Device.video("notes.mp4");
        Device.video("20261201_1015.mp4");
        // Only the newer file gets a length and a frame; 65000 ms must show as "01:05", and the
        // 480x270 frame becomes its thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(newer.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        Bitmap frame = Bitmap.createBitmap(480, 270, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(newer.getPath(), 0, frame);

        MainActivity activity = Device.start();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        // RECORDING_LIST holds only recordings, newest first; the Pro row exists only in the
        // adapter.
        assertEquals(newer.getCanonicalPath(), Constants.RECORDING_LIST.get(0).getPath());
        assertEquals(FileType.VIDEO_TRIAL, Constants.RECORDING_LIST.get(1).getType());
        assertEquals(older.getCanonicalPath(), Constants.RECORDING_LIST.get(2).getPath());
        View first = list.getChildAt(0);
        assertEquals("20261203_090000.mp4", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("01:05", ((TextView) first.findViewById(R.id.size)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.preview)).getDrawable());
        // A thumbnail is cached only for the file with a frame; the older file's null bitmap is
        // never written.
        assertTrue(new File(activity.getThumbnailPath(newer.getPath())).exists());
        assertFalse(new File(activity.getThumbnailPath(older.getPath())).exists());
        // Row 1 is the Pro panel, with the card view hidden.
        assertTrue(list.getChildAt(1).findViewById(R.id.layout_pro_panel).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.cv).isShown());
        // The trial row shows the .mp4 name of its .xtp file, along with its trial panel.
        assertEquals("20261202_120000.mp4", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
        assertTrue(list.getChildAt(2).findViewById(R.id.layout_trial).isShown());
        assertFalse(activity.findViewById(R.id.layout_empty).isShown());
    }

    @Test
    public void noRecordingsShowEmptyPanelWithProOffer() {
        MainActivity activity = Device.start();
        // With no files, the empty panel and the Pro offer show and the list is hidden.
        assertTrue(activity.findViewById(R.id.layout_empty).isShown());
        assertTrue(activity.findViewById(R.id.layout_pro_panel).isShown());
        assertFalse(activity.findViewById(R.id.recycler_view).isShown());
    }

    @Test
    public void videoInfoIsCachedByPath() throws Exception {
        String path = Device.video("20261201_101500.mp4").getCanonicalPath();
        // The file has a length but no stored row yet.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
        MainActivity activity = Device.start();
        RecorderDatabase db = RecorderDatabase.getInstance(activity);
        // Starting the app filed the scanned length: 7000 ms gives "00:07".
        assertEquals("00:07", db.get(path).getLength());

        db.delete(path);
        // A deleted path reads back as null.
        assertNull(db.get(path));
        db.insert(path, "30", "8000000", "720x1280", "00:09");
        MediaInfo info = db.get(path);
        assertEquals("720x1280", info.getResolution());
        info.setPath(path + ".copy");
        // Inserting a copy that was read, under a new path, files the same settings there.
        db.insert(info);
        assertEquals("30", db.get(path + ".copy").getFps());

        // Clearing the list and refreshing forces a new scan, and settle lets it finish; the
        // card's info then joins the stored length, resolution and fps.
        Constants.RECORDING_LIST.clear();
        activity.refreshFragment(0);
        Device.settle(activity);
        assertEquals("00:09, 720x1280, 30 FPS", Constants.RECORDING_LIST.get(0).getInfo());
    }
}
