/*
 * Runs the whole app in one activity that swaps fragments into its content view: first the device
 * check, whose result reaches startApp and brings up the home list. Screens call back through
 * Bridge to record, play, share, trim and buy. startRecording begins a recording either through a
 * screen capture request finished in onActivityResult or through a root screenrecord process.
 * stopRecording ends it, files it in RecorderDatabase and rescans the home list. mCallbacks is
 * told when a recording starts or stops, and trimming runs on a worker thread behind a progress
 * dialog.
 */
package us.pelvalix.recorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.idragonit.utils.SettingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import us.pelvalix.recorder.fragments.DeviceCompatibilityFragment;
import us.pelvalix.recorder.fragments.HomeFragment;
import us.pelvalix.recorder.interfaces.Bridge;
import us.pelvalix.recorder.interfaces.Callbacks;
import us.pelvalix.recorder.util.IabHelper;
import us.pelvalix.recorder.videotrim.FFMpegVideoRender;
import us.pelvalix.recorder.videotrim.GlobalConstants;

/**
 * The only activity: it shows the device check, then the home list, and does what the screens ask
 * of it through Bridge: recording, playing, sharing, trimming and purchases.
 */
public class MainActivity extends AppCompatActivity implements Bridge {

    /** Where recordings are kept: the app's own folder on the phone's storage, set at the app's start. */
    public static String VIDEO_PATH;

    private static final String TAG = "MainActivity";
    /**
     * Must match the authority of a FileProvider declared for the app, or
     * FileProvider.getUriForFile in uriOf throws instead of returning a content URI.
     */
    private static final String FILE_AUTHORITY = "us.pelvalix.recorder.files";
    /**
     * Product ids passed to IabHelper. The purchase callback compares the returned id only with
     * SKU_PREMIUM, so any other paid id unlocks the trimming tool.
     */
    private static final String SKU_PREMIUM = "premium";
    private static final String SKU_TRIMMING = "trimming_tool";
    /**
     * Request code of the screen capture prompt; onActivityResult ignores results with any other
     * code.
     */
    private static final int REQUEST_CAPTURE = 1;
    /**
     * Both are fed to MediaRecorder and also stored as text with every recording, e.g. "30" and
     * "8000000" (8,000,000 bits per second).
     */
    private static final int FPS = 30;
    private static final int BIT_RATE = 8 * 1000 * 1000;

    /**
     * Result of the device check passed to startApp; true picks the screen capture way of
     * recording in startRecording.
     */
    private boolean mIsVersion;
    /**
     * Also from startApp; canStoping accepts a rooted device even when mIsVersion is false.
     */
    private boolean mIsRooted;
    /**
     * Set by startApp; until then refreshFragment does nothing, so an early refresh leaves the
     * device check on screen.
     */
    private boolean mStarted;
    /**
     * The last fragment shown through switchTo that implements Callbacks; it is told when a
     * recording starts, stops or fails.
     */
    private Callbacks mCallbacks;
    private final IabHelper mHelper = new IabHelper();

    private MediaProjectionManager mProjectionManager;
    private MediaProjection mProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mRecorder;
    /**
     * The su process running screenrecord; it is set only on the rooted path and cleared once
     * stopRecording has waited for it.
     */
    private Process mRootRecorder;
    private String mRecordingPath;
    /**
     * Taken from elapsedRealtime, which keeps counting during sleep and ignores changes to the
     * wall clock, so the difference in stopRecording is the true length in ms.
     */
    private long mRecordingStart;
    /**
     * Guards startRecording and stopRecording against running twice; it is set only once recording
     * has really begun.
     */
    private boolean mRecording;

    /**
     * Non-null only while a trim runs; finishTrimming nulls it, and the progress updates check it.
     */
    private ProgressDialog mTrimmingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after a recreation the fragment manager brings back the fragment
        // that was showing.
        if (savedInstanceState == null) {
            switchTo(DeviceCompatibilityFragment.newInstance(), false);
        }
    }

    @Override
    public void startApp(boolean isVersion, boolean isRooted) {
        mIsVersion = isVersion;
        mIsRooted = isRooted;
        mStarted = true;
        // Added without a back stack entry, so Back leaves the app instead of returning to the
        // device check.
        switchTo(HomeFragment.newInstance(), false);
    }

    @Override
    public FragmentManager getMainSupportFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void cleanBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void switchTo(Fragment fragment, boolean restore) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        // Only a restore switch can be undone with Back; the others replace the screen for good.
        if (restore) {
            transaction.addToBackStack(null);
        }
        // Allowed after the activity has saved its state, e.g. when a purchase result arrives
        // late, instead of throwing; such a change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        // A fragment without Callbacks leaves the previous one in mCallbacks.
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    /** The home list scans its folder again when it is shown anew. */
    @Override
    public void refreshFragment(int viewPagerId) {
        // viewPagerId is not used. Before startApp nothing happens; afterwards a fresh
        // HomeFragment replaces whatever is shown.
        if (mStarted) {
            switchTo(HomeFragment.newInstance(), false);
        }
    }

    /** The action bar shows on the home screen (1) and hides on the others. */
    @Override
    public void alignCommonButton(int pos) {
        // getSupportActionBar is null when the theme has no action bar, and then nothing is done.
        if (getSupportActionBar() != null) {
            if (pos == 1) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    /** This app has no drawer. */
    @Override
    public void updateDrawer() {
    }

    @Override
    public void showAlert(int textId) {
        showAlert(getString(textId));
    }

    @Override
    public void showAlert(String text) {
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void showPremiumDialog() {
        // Only the Upgrade button starts a purchase; No just closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.upgrade_pro).setMessage(R.string.premium_offer)
                .setPositiveButton(R.string.upgrade_pro, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchasePro();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    @Override
    public void purchasePro() {
        purchase(SKU_PREMIUM);
    }

    @Override
    public void purchaseTrimmingTool() {
        purchase(SKU_TRIMMING);
    }

    private void purchase(String sku) {
        // The result arrives later through the listener, together with the sku.
        mHelper.launchPurchaseFlow(this, sku, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(boolean paid, String sku) {
                // Without payment no membership changes; the user only sees an alert.
                if (!paid) {
                    showAlert(R.string.not_purchased);
                    return;
                }
                // Memberships live only in the static fields of Constants, so they last for this
                // process.
                if (SKU_PREMIUM.equals(sku)) {
                    Constants.PREMIUM_MEMBERSHIP = true;
                } else {
                    Constants.TRIMMING_MEMBERSHIP = true;
                }
                // The new home list shows the unlocked state.
                refreshFragment(0);
            }
        });
    }

    @Override
    public IabHelper getHelper() {
        return mHelper;
    }

    @Override
    public boolean isSupportedDevice() {
        return mIsVersion;
    }

    @Override
    public boolean canStoping() {
        // Either recording path is available: screen capture on a supported version, or
        // screenrecord through su.
        return mIsVersion || mIsRooted;
    }

    @Override
    public boolean isRecording() {
        return mRecording;
    }

    /** Cards do nothing while a recording runs. */
    @Override
    public boolean isAvailableAction() {
        return !mRecording;
    }

    /**
     * A supported device asks the user for screen capture and records in onActivityResult; an
     * older rooted one records through su and screenrecord.
     */
    @Override
    public void startRecording() {
        // A second start while recording is ignored.
        if (mRecording) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The display size in pixels becomes the recording size, the virtual display size and the
        // stored resolution text; 1080 by 1920 gives "1080x1920".
        GlobalConstants.SCREEN_WIDTH = metrics.widthPixels;
        GlobalConstants.SCREEN_HEIGHT = metrics.heightPixels;
        // The user must agree first; recording continues in onActivityResult once the system
        // prompt returns.
        if (mIsVersion) {
            mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
            return;
        }
        // Rooted path: screenrecord writes the file itself, so only the path is needed here.
        mRecordingPath = newVideoPath();
        try {
            // su runs screenrecord as root with the file as its argument; the recording counts as
            // started as soon as the process is spawned.
            mRootRecorder = new ProcessBuilder("su", "-c", "screenrecord " + mRecordingPath).start();
            recordingStarted();
        } catch (IOException e) {
            // The process could not be started; mRecording stays false.
            recordingFailed(R.string.recording_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes don't belong to screen capture.
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // Null when the user refused.
        mProjection = mProjectionManager.getMediaProjection(resultCode, data);
        if (mProjection == null) {
            recordingFailed(R.string.capture_refused);
            return;
        }
        // Ending the capture from the phone's own controls ends the recording too.
        mProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // This is also reached when releaseRecorder stops the projection itself.
                // mRecording is already false then, so stopRecording returns at once.
                stopRecording();
            }
        }, null);
        mRecordingPath = newVideoPath();
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: the source, then the output format, then the
            // encoder, size, rate and file, then prepare.
            mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setVideoSize(GlobalConstants.SCREEN_WIDTH, GlobalConstants.SCREEN_HEIGHT);
            mRecorder.setVideoFrameRate(FPS);
            mRecorder.setVideoEncodingBitRate(BIT_RATE);
            mRecorder.setOutputFile(mRecordingPath);
            mRecorder.prepare();
            // The virtual display mirrors the screen into the recorder's input surface. It is
            // created after prepare, which makes getSurface usable, and before start.
            mVirtualDisplay = mProjection.createVirtualDisplay("recorder", GlobalConstants.SCREEN_WIDTH,
                    GlobalConstants.SCREEN_HEIGHT, getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mRecorder.getSurface(), null, null);
            // mRecording is set only after start succeeds.
            mRecorder.start();
            recordingStarted();
        } catch (Exception e) {
            // Any failure above releases whatever was already created, so no half-built recorder,
            // display or projection stays alive; mRecording was never set.
            Log.e(TAG, "recording", e);
            releaseRecorder();
            recordingFailed(R.string.recording_failed);
        }
    }

    /** A new recording's path, named by the time: VIDEO_PATH/yyyyMMdd_HHmmss.mp4. */
    private String newVideoPath() {
        // Creates the folder on first use; an existing folder is fine, so the result is not
        // needed.
        new File(VIDEO_PATH).mkdirs();
        // Locale.US keeps the digits plain whatever the device language; a recording started at
        // 10:15:00 ends in _101500.mp4.
        return VIDEO_PATH + "/" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
    }

    private void recordingStarted() {
        mRecording = true;
        mRecordingStart = SystemClock.elapsedRealtime();
        if (mCallbacks != null) {
            mCallbacks.startRecording();
        }
    }

    private void recordingFailed(int textId) {
        if (mCallbacks != null) {
            // Lets the fragment leave its recording state; every caller reaches here before
            // mRecording is set, so there is nothing else to undo.
            mCallbacks.stopRecording();
        }
        showAlert(textId);
    }

    /**
     * Releases in this order and nulls each field, so a second call does nothing. Stopping the
     * projection fires the onStop callback registered in onActivityResult.
     */
    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mProjection != null) {
            mProjection.stop();
            mProjection = null;
        }
    }

    /**
     * Ends the recording and stores its settings. A non-premium recording longer than the free
     * limit is kept as a trial (.xtp). The home list scans again.
     */
    @Override
    public void stopRecording() {
        if (!mRecording) {
            return;
        }
        // Cleared first, so the projection's onStop, fired by releaseRecorder, finds no recording
        // and returns.
        mRecording = false;
        // Length in ms; a start at 5000 and a stop at 95000 give 90000.
        long length = SystemClock.elapsedRealtime() - mRecordingStart;
        if (mRecorder != null) {
            // stop() finishes the MP4 file before the recorder, display and projection are
            // released.
            mRecorder.stop();
            releaseRecorder();
        }
        if (mRootRecorder != null) {
            try {
                // pkill -INT sends SIGINT to screenrecord as root, which ends its recording. The
                // code then waits for pkill and for the su process that ran screenrecord.
                new ProcessBuilder("su", "-c", "pkill -INT screenrecord").start().waitFor();
                mRootRecorder.waitFor();
            } catch (Exception e) {
                // A failure here is only logged; the recording is still filed below.
                Log.e(TAG, "screenrecord", e);
            }
            mRootRecorder = null;
        }
        String path = mRecordingPath;
        // Only non-Pro recordings longer than the limit become trials: 90000 ms turns the .mp4
        // into .xtp, while exactly 60000 ms stays an .mp4.
        if (!Constants.PREMIUM_MEMBERSHIP && length > Constants.FREE_RECORDING_LIMIT) {
            path = path.replace(".mp4", ".xtp");
            new File(mRecordingPath).renameTo(new File(path));
        }
        // Filed under the final path, so a trial's row is found by its .xtp name; a length of
        // 90000 ms is stored as "01:30".
        RecorderDatabase.getInstance(this).insert(path, "" + FPS, "" + BIT_RATE,
                GlobalConstants.SCREEN_WIDTH + "x" + GlobalConstants.SCREEN_HEIGHT, formatDuration(length));
        // Tells the home list's review check that a recording has finished.
        SettingUtils.RECORDING_STATUS = true;
        if (mCallbacks != null) {
            mCallbacks.stopRecording();
        }
        // Rescans the folder so the new file appears.
        refreshFragment(0);
    }

    private Uri uriOf(String path) {
        // A content URI for the file, so other apps can be handed the file without access to the
        // app's folder.
        return FileProvider.getUriForFile(this, FILE_AUTHORITY, new File(path));
    }

    private void view(String path, String type) {
        // The read grant lets the chosen viewer open the content URI.
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uriOf(path), type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    @Override
    public void playVideo(String path) {
        view(path, "video/mp4");
    }

    @Override
    public void openScreenshot(String path) {
        view(path, "image/*");
    }

    @Override
    public void launchShareIntent(String path) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, uriOf(path)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    /** Asks for the part to keep, in seconds, and saves it as a new recording. */
    @Override
    public void trimVideo(final String path) {
        // When the length can't be read it is 0, which leaves no valid range, so every answer is
        // refused.
        final long length = getVideoLength(path);
        final EditText start = secondsField(R.string.start, 0);
        final EditText end = secondsField(R.string.end, length);
        LinearLayout fields = new LinearLayout(this);
        fields.addView(start);
        fields.addView(end);
        // The title shows the length in whole seconds; 65000 ms shows as 65.
        new AlertDialog.Builder(this).setTitle(getString(R.string.trim_title, length / 1000)).setView(fields)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long from, to;
                        try {
                            // Converts seconds to ms with rounding: "1.5" becomes 1500.
                            from = Math.round(Double.parseDouble(start.getText().toString()) * 1000);
                            to = Math.round(Double.parseDouble(end.getText().toString()) * 1000);
                        } catch (NumberFormatException e) {
                            // Unreadable input, such as an empty field, sets both values to 0,
                            // which the check below refuses.
                            from = to = 0;
                        }
                        // Keeps 0 <= from < to <= length. With a length of 65000, answers of 10
                        // and 20 seconds trim 10000 ms starting at 10000 ms.
                        if (from < 0 || from >= to || to > length) {
                            showAlert(R.string.trim_refused);
                        } else {
                            trim(path, (int) from, (int) (to - from), false);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private EditText secondsField(int hintId, long millis) {
        EditText field = new EditText(this);
        field.setHint(hintId);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Shows the value in seconds with a decimal; 65000 ms shows as "65.0".
        field.setText(String.valueOf(millis / 1000.0));
        // Width 0 with weight 1 makes the two fields share the row equally.
        field.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return field;
    }

    /** Saves the free part of a trial as a new recording. */
    @Override
    public void saveFirstPart(String path) {
        // Keeps the first 60000 ms and passes firstPart, so a successful save is logged through
        // Analytics.
        trim(path, 0, Constants.FREE_RECORDING_LIMIT, true);
    }

    /** Writes start..start+duration (ms) of the video as a new recording, off the UI thread. */
    private void trim(final String path, final int start, final int duration, final boolean firstPart) {
        // Shown on the UI thread before the worker starts, so progress updates have a dialog to
        // move.
        showTrimmingDialog();
        // The result is a new .mp4 in VIDEO_PATH named by the current time, so it shows as its own
        // recording after the refresh.
        final String target = newVideoPath();
        // The trim runs on its own thread, and every callback returns to the UI thread through
        // runOnUiThread, since only that thread may touch the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FFMpegVideoRender.getInstance().trimVideo(path, target, start, duration, new FFMpegVideoRender.OnProgressUpdate() {
                    @Override
                    public void onUpdate(final int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Updates that arrive after the dialog was closed are dropped.
                                if (mTrimmingDialog != null) {
                                    mTrimmingDialog.setProgress(progress);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Closes the dialog and rescans the list, then tells the user.
                                finishTrimming();
                                showAlert(R.string.trim_failed);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (firstPart) {
                                    Analytics.saveVideoFirstPart(1);
                                }
                                // The same cleanup as on error; the rescan shows the new
                                // recording.
                                finishTrimming();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void showTrimmingDialog() {
        mTrimmingDialog = new ProgressDialog(this);
        mTrimmingDialog.setMessage(getString(R.string.trimming));
        // A horizontal bar; progress values are set directly against the dialog's default maximum
        // of 100.
        mTrimmingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back can't close it while the worker runs; only finishTrimming does.
        mTrimmingDialog.setCancelable(false);
        mTrimmingDialog.show();
    }

    @Override
    public void finishTrimming() {
        if (mTrimmingDialog != null) {
            mTrimmingDialog.dismiss();
            mTrimmingDialog = null;
        }
        // Rescans so the trimmed file appears.
        refreshFragment(0);
    }

    /** The video's length in milliseconds, 0 when it can't be read. */
    @Override
    public long getVideoLength(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A path that can't be opened throws a RuntimeException, which the catch below turns
            // into a length of 0.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration key holds ms as text, e.g. "65000"; a missing or non-numeric value
            // gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Runs on every path, including the returns above.
            release(retriever);
        }
    }

    @Override
    public String getVideoDuration(String path) {
        return formatDuration(getVideoLength(path));
    }

    /** mm:ss, or h:mm:ss from an hour on. */
    private static String formatDuration(long millis) {
        // Seconds are truncated: 65999 ms gives 65 s, "01:05"; 3725000 ms gives 3725 s, "1:02:05".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A small copy of the video's first frame, or null when it has none. */
    @Override
    public Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The frame at time 0 µs, the very start of the video.
            Bitmap frame = retriever.getFrameAtTime(0);
            return frame == null ? null
                    : Bitmap.createScaledBitmap(frame, 240, 240 * frame.getHeight() / frame.getWidth(), true);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        // An error while releasing is logged, not thrown, so it can't replace the value the caller
        // returns before its finally block.
        try {
            retriever.release();
        } catch (IOException e) {
            Log.e(TAG, "release", e);
        }
    }

    @Override
    public Bitmap getImageThumbnail(String path) {
        return loadBitmapFromFile(path);
    }

    /** The cached thumbnail of a recording; a trial and its video share one. */
    @Override
    public String getThumbnailPath(String path) {
        String name = new File(path).getName();
        // The extension is dropped, so "a.mp4" and "a.xtp" both map to a.png in the cache folder.
        return new File(getCacheDir(), name.substring(0, name.lastIndexOf('.')) + ".png").getPath();
    }

    @Override
    public Bitmap loadBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap as PNG; a null bitmap writes nothing. */
    @Override
    public void writeBitmapToFile(String path, Bitmap bi) {
        if (bi == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // stream even when writing fails.
            bi.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "thumbnail", e);
        }
    }
}
