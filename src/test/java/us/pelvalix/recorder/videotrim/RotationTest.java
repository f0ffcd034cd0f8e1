/*
 * Checks FFMpegVideoRender's rotation lookups on real files. getOrienation takes the rotation the
 * metadata retriever reports, and when it reports none, reads the file's rotate tag through
 * ffmpeg. getTranspose turns that angle into an ffmpeg transpose filter. The Retriever shadow
 * makes the retriever report null instead of "0" for rotation, so that the ffmpeg path is reached.
 */
package us.pelvalix.recorder.videotrim;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import us.pelvalix.recorder.MainActivity;
import us.pelvalix.recorder.TrimTest;

/** A video's rotation, from its metadata or else ffmpeg's stream info, as a filter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RotationTest.Retriever.class)
public class RotationTest {

    /** A phone that reports no rotation, rather than 0, for a video whose metadata has none. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected String extractMetadata(int key) {
            String value = super.extractMetadata(key);
            // Only the rotation key is changed; every other key passes through unchanged.
            return key == MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION && "0".equals(value) ? null : value;
        }
    }

    @Test
    public void rotationFromMetadataOrFfmpeg() throws Exception {
        new File(MainActivity.VIDEO_PATH).mkdirs();
        String reported = new File(MainActivity.VIDEO_PATH, "reported.mp4").getPath();
        String tagged = new File(MainActivity.VIDEO_PATH, "tagged.mp4").getPath();
        for (String path : new String[] {reported, tagged}) {
            // Both files carry a rotate tag of 270 in the file itself.
            TrimTest.ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p",
                    "-movflags", "use_metadata_tags", "-metadata", "rotate=270", path);
        }
        // Only reported gets a rotation from the retriever, 90, which wins over its file's 270.
        ShadowMediaMetadataRetriever.addMetadata(reported, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");

        FFMpegVideoRender render = FFMpegVideoRender.getInstance();
        assertEquals(90, FFMpegVideoRender.getOrienation(reported));
        // transpose=1 turns the picture a quarter turn clockwise. Without the second argument, the
        // filter ends with a comma so that another filter can follow.
        assertEquals("transpose=1,", render.getTranspose(reported));
        assertEquals(270, FFMpegVideoRender.getOrienation(tagged));
        // 270 gives transpose=2, a quarter turn counterclockwise. Passing true leaves off the
        // comma.
        assertEquals("transpose=2", render.getTranspose(tagged, true));

        String titled = new File(MainActivity.VIDEO_PATH, "titled.mp4").getPath();
        TrimTest.ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p",
                "-metadata", "title=Screen rotate: left", titled);
        // The word rotate inside a title is not taken as a rotation, so the angle stays 0.
        assertEquals(0, FFMpegVideoRender.getOrienation(titled));
    }
}
