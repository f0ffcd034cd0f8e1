/*
 * Static state the screens share for the life of the process: memberships bought in this run, the
 * scanned recordings and fixed values. FREE_RECORDING_LIMIT is 60 * 1000 = 60000 ms, one minute;
 * MainActivity keeps a longer non-Pro recording as a trial.
 */
package us.pelvalix.recorder;

import java.util.ArrayList;

import us.pelvalix.recorder.model.VideoItem;

/**
 * State shared by the screens: memberships, the current fragment and the scanned recordings.
 */
public class Constants {
    /** Set only by a paid purchase of Pro. */
    public static boolean PREMIUM_MEMBERSHIP = false;
    /** Set only by a paid purchase of the trimming tool. */
    public static boolean TRIMMING_MEMBERSHIP = false;

    public static int FRAGMENT = 0;

    /** Recordings found in MainActivity.VIDEO_PATH, newest first. */
    public static ArrayList<VideoItem> RECORDING_LIST = new ArrayList<VideoItem>();

    /** Stands in R.string.record_3_message for the number of recordings. */
    public static final String REPLACE_PATTERN = "#count#";

    /** Milliseconds a non-premium user records before the recording is kept only as a trial. */
    public static final int FREE_RECORDING_LIMIT = 60 * 1000;
}
