/*
 * Records through MainActivity's record and stop buttons, with the test playing the phone's parts.
 * The Encoder shadow creates the output file when the recorder stops, and answerCapture answers
 * the screen capture request with either a fake projection or a refusal. record ties these
 * together: it advances the main looper's clock for the recording's length, then settles before
 * the tests read Constants.RECORDING_LIST.
 */
package us.pelvalix.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.idragonit.utils.SettingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;

import us.pelvalix.recorder.beans.RecycleVideoItem.FileType;
import us.pelvalix.recorder.videotrim.GlobalConstants;

/** Record and stop, with the test playing the phone's screen capture and encoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordTest.Encoder.class)
public class RecordTest {

    /** The phone's encoder: the recording's file is there once the recorder stops. */
    @Implements(MediaRecorder.class)
    public static class Encoder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Robolectric's recorder writes nothing, so an empty file is made at the path the app
            // set, where the app's list can find it.
            super.stop();
            try {
                new File(getOutputPath()).createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private MainActivity activity;

    @Before
    public void setUp() {
        Device.reset();
        // This is a static flag, cleared here so that no test starts in the recording state.
        SettingUtils.RECORDING_STATUS = false;
        activity = Device.start();
    }

    /** The user's answer to the capture request, as the phone gives it. */
    private void answerCapture(boolean allowed) {
        // The record click started the capture request for a result, and it is answered here as
        // the system would answer it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = null;
        if (allowed) {
            // A dynamic proxy stands in for the projection service. Methods that return boolean
            // give true, methods that return int give 0, and all others give null.
            final IInterface projection = (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IMediaProjection.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) true
                            : method.getReturnType() == int.class ? (Object) 0 : null);
            Bundle extras = new Bundle();
            // MediaProjectionManager reads this extra as a binder and turns it into an
            // IMediaProjection through queryLocalInterface. Returning the proxy there means no
            // real binder call is made.
            extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    return projection;
                }
            });
            result = new Intent().putExtras(extras);
        }
        // A refusal comes back as RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(request, allowed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void record(int seconds) {
        activity.findViewById(R.id.record_button).performClick();
        answerCapture(true);
        assertTrue(activity.isRecording());
        assertFalse(activity.isAvailableAction());
        assertTrue(activity.findViewById(R.id.stop_button).isShown());
        assertFalse(activity.findViewById(R.id.record_button).isShown());
        // Advances the main looper's clock by the given number of seconds. record(5) ending up
        // listed as 00:05 shows that the listed length follows this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        activity.findViewById(R.id.stop_button).performClick();
        assertFalse(activity.isRecording());
        // settle waits until the home list is back and no progress dialog shows.
        Device.settle(activity);
    }

    @Test
    public void recordAndStopListsTheRecording() {
        record(5);
        assertTrue(activity.findViewById(R.id.record_button).isShown());
        assertEquals(1, Constants.RECORDING_LIST.size());
        assertEquals(FileType.VIDEO, Constants.RECORDING_LIST.get(0).getType());
        // Names are eight digits, an underscore and six digits, like the dated files in the other
        // tests.
        assertTrue(new File(Constants.RECORDING_LIST.get(0).getPath()).getName().matches("[0-9]{8}_[0-9]{6}\\.mp4"));
        String resolution = GlobalConstants.SCREEN_WIDTH + "x" + GlobalConstants.SCREEN_HEIGHT;
        assertEquals("00:05, " + resolution + ", 30 FPS", Constants.RECORDING_LIST.get(0).getInfo());
    }

    @Test
    public void overLimitRecordingIsKeptAsTrial() {
        // The limit is in milliseconds. Whole seconds plus one always passes it: for example, a
        // limit of 60500 ms gives 61 s, which is 500 ms over.
        record(Constants.FREE_RECORDING_LIMIT / 1000 + 1);
        assertEquals(FileType.VIDEO_TRIAL, Constants.RECORDING_LIST.get(0).getType());
        // Over the limit, the file is kept with the .xtp extension instead of .mp4.
        assertTrue(Constants.RECORDING_LIST.get(0).getPath().endsWith(".xtp"));
    }

    @Test
    public void thirdRecordingAsksForReview() throws Exception {
        // With two earlier recordings on storage, the new one is the third, and the dialog's
        // message names that count.
        Device.video("20261201_101500.mp4");
        Device.video("20261202_101500.mp4");
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        // Registers an app for the store's market: link, so that a package-manager lookup of that
        // intent finds one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);

        record(2);
        // The review dialog is expected only after up to one more second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Device.message(ask).contains(" 3 "));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingUtils.isReviewed(activity));
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void refusedCaptureRecordsNothing() {
        activity.findViewById(R.id.record_button).performClick();
        answerCapture(false);
        assertFalse(activity.isRecording());
        assertTrue(activity.findViewById(R.id.record_button).isShown());
        // A dialog is still showing after the refusal, and nothing was written to storage.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, new File(MainActivity.VIDEO_PATH).list().length);
    }
}
