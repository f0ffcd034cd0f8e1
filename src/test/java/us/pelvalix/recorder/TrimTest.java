/*
 * Trims real video files with ffmpeg, both through MainActivity's trim and save-first buttons and
 * by calling FFMpegVideoRender directly. setUp makes a 4 s test clip with the ffmpeg found on the
 * host's PATH. start registers that 4 s length with Robolectric's metadata retriever, which reads
 * no files, before the activity lists the clip. keep fills the trim dialog's two fields and
 * confirms, and seconds measures the results with ffprobe, so lengths are checked on the files
 * themselves.
 */
package us.pelvalix.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import us.pelvalix.recorder.beans.RecycleVideoItem.FileType;
import us.pelvalix.recorder.videotrim.FFMpegVideoRender;

/** Trim a recording and save a trial's first part, with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    private File source;

    /** A 4 s video made with ffmpeg; the test plays the phone's decoder for its length. */
    @Before
    public void setUp() throws Exception {
        Device.reset();
        source = new File(MainActivity.VIDEO_PATH, "20261201_101500.mp4");
        // lavfi's testsrc draws a test pattern for 4 s at 160x120 and 10 frames a second. yuv420p
        // is a pixel format that most decoders accept.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=4:size=160x120:rate=10", "-pix_fmt", "yuv420p", source.getPath());
    }

    public static String ffmpeg(String... args) throws Exception {
        // -v error keeps only errors, and -y overwrites an existing output.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, because a full pipe could block the
        // process. It becomes the failure message if the exit code is not 0.
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    private static double seconds(String path) throws Exception {
        // Prints only the duration in seconds, with no key or header (for example "2.000000"),
        // which parseDouble reads.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).start();
        return Double.parseDouble(new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine());
    }

    private MainActivity start(File video) {
        // The key is the path, so the app must ask for the same path that is registered here.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        return Device.start();
    }

    private static void findFields(View view, List<EditText> fields) {
        // Fields are collected depth first, in view order. keep takes the first one as the start
        // and the second as the end.
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findFields(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** Answers the trim dialog with the part to keep, in seconds. */
    private static void keep(String start, String end) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        findFields(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(start);
        fields.get(1).setText(end);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void memberTrimsAPartAsNewRecording() throws Exception {
        Constants.TRIMMING_MEMBERSHIP = true;
        MainActivity activity = start(source);
        // With trimming bought, row 0 is the 4 s source, and keeping 1 to 3 should give a new file
        // of about 2 s.
        Device.click(activity, 0, R.id.trim);
        keep("1", "3");
        Device.settle(activity);
        assertEquals(2, Constants.RECORDING_LIST.size());
        // The trimmed file comes first in the list, ahead of its source.
        String trimmed = Constants.RECORDING_LIST.get(0).getPath();
        assertTrue(new File(trimmed).getName().matches("[0-9]{8}_[0-9]{6}\\.mp4"));
        assertEquals(2.0, seconds(trimmed), 0.5);
    }

    @Test
    public void trimIsRefusedForAReversedPartOrANonMember() {
        MainActivity activity = start(source);
        Device.click(activity, 0, R.id.trim);
        // A non-member gets the not-purchased dialog and no trim dialog.
        assertEquals(activity.getString(R.string.not_purchased), Device.message(ShadowDialog.getLatestDialog()));

        Constants.TRIMMING_MEMBERSHIP = true;
        Device.click(activity, 0, R.id.trim);
        // A start after its end is refused, and so is an end past the clip's 4 s.
        keep("3", "1");
        assertEquals(activity.getString(R.string.trim_refused), Device.message(ShadowDialog.getLatestDialog()));
        Device.click(activity, 0, R.id.trim);
        keep("1", "5");
        assertEquals(activity.getString(R.string.trim_refused), Device.message(ShadowDialog.getLatestDialog()));
        // Only the source is left, so neither refused trim wrote a file.
        assertEquals(1, new File(MainActivity.VIDEO_PATH).list().length);
    }

    @Test
    public void trimmerReportsProgressThenFinishOrError() {
        final List<String> events = new ArrayList<>();
        FFMpegVideoRender.OnProgressUpdate listener = new FFMpegVideoRender.OnProgressUpdate() {
            public void onUpdate(int progress) { events.add("" + progress); }
            public void onError() { events.add("error"); }
            public void onFinish() { events.add("finish"); }
        };
        String target = new File(MainActivity.VIDEO_PATH, "20261201_101600.mp4").getPath();
        // The call has returned with the trim finished, since the events are checked right away.
        // Times are in milliseconds, 1000 to 2000 here.
        FFMpegVideoRender.getInstance().trimVideo(source.getPath(), target, 1000, 2000, listener);
        assertEquals("finish", events.get(events.size() - 1));
        // The last progress reported before finish is at least 90.
        assertTrue(Integer.parseInt(events.get(events.size() - 2)) >= 90);

        events.clear();
        // A missing source gives a single error and no progress.
        FFMpegVideoRender.getInstance().trimVideo(source.getPath() + ".gone", target + ".mp4", 0, 2000, listener);
        assertEquals(List.of("error"), events);
    }

    @Test
    public void trialFirstPartIsSavedAsVideo() throws Exception {
        // Renaming to .xtp makes the clip a trial, and start registers its length under the new
        // path.
        File trial = new File(source.getPath().replace(".mp4", ".xtp"));
        source.renameTo(trial);
        MainActivity activity = start(trial);
        Device.click(activity, 0, R.id.btn_savefirst);
        Device.settle(activity);
        assertEquals(2, Constants.RECORDING_LIST.size());
        assertEquals(FileType.VIDEO, Constants.RECORDING_LIST.get(0).getType());
        // The saved copy is the whole 4 s clip, and the trial file stays in place.
        assertEquals(4.0, seconds(Constants.RECORDING_LIST.get(0).getPath()), 0.5);
        assertTrue(trial.exists());
    }
}
