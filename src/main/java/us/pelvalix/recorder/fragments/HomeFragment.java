/*
 * Shows the saved recordings as a list and offers the start and stop recording buttons. Creating
 * the view builds the buttons and the upgrade panel, then starts a background scan of
 * MainActivity.VIDEO_PATH. The scan syncs the shared Constants.RECORDING_LIST with the files on
 * disk, rebuilds mItems under ITEM_SYNC, and posts message 0 to mHandler. The handler then closes
 * the waiting dialog, builds the adapter and, 150 ms later, may ask for a store rating. The
 * Callbacks methods keep the two buttons in step with the recording state that mBridge reports.
 */
package us.pelvalix.recorder.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idragonit.utils.SettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import us.pelvalix.recorder.Analytics;
import us.pelvalix.recorder.Constants;
import us.pelvalix.recorder.MainActivity;
import us.pelvalix.recorder.R;
import us.pelvalix.recorder.RecorderDatabase;
import us.pelvalix.recorder.adapters.RecycleVideoAdapter;
import us.pelvalix.recorder.beans.RecycleVideoItem;
import us.pelvalix.recorder.common.BaseFragment;
import us.pelvalix.recorder.components.BoldStyleSpan;
import us.pelvalix.recorder.components.WaitingDialog;
import us.pelvalix.recorder.interfaces.Callbacks;
import us.pelvalix.recorder.model.MediaInfo;
import us.pelvalix.recorder.model.VideoItem;
import us.pelvalix.recorder.util.Utils;

public class HomeFragment extends BaseFragment implements Callbacks {

    @Override
    public String getFragmentTag() {
        return HomeFragment.class.getSimpleName();
    }
    /**
     * Sets the shared Constants.FRAGMENT to 0 before building the fragment; params are never read.
     */
    public static HomeFragment newInstance(Object... params) {
        Constants.FRAGMENT = 0;
        return new HomeFragment();
    }
    private SharedPreferences mPrefs;
    LinearLayout mLayout_Empty;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<RecycleVideoItem> mItems = new ArrayList<RecycleVideoItem>();
    /**
     * Lock held while the scan thread rebuilds mItems and while a confirmed delete removes from
     * it, so the two never edit the list at once.
     */
    private Object ITEM_SYNC = new Object();
    FloatingActionButton mBtn_Record, mBtn_Stop;
    WaitingDialog mDialog_Waiting;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getActivity().getSharedPreferences("ScreenRecorder", Context.MODE_PRIVATE);
        Log.v("FRAG", "home fragment oncreate");
    }
    /**
     * Bound to the looper of the thread that creates the fragment, which lets the scan thread hand
     * results back to that thread, where views may be touched. Message 0 means the scan has
     * finished. Message 100 is the delayed rating check that message 0 schedules.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v("FRAG", "mhandler:"+msg.what);
            if (msg.what == 0) {
                try {
                    if (mDialog_Waiting != null) {
                        // The dialog is always dropped to null afterwards, so a later scan makes a
                        // fresh one; failures while dismissing are ignored.
                        if (mDialog_Waiting.isShowing()) mDialog_Waiting.dismiss();
                        mDialog_Waiting = null;
                    }
                } catch (Exception eee) {

                }
                createAndSetAdapter();
                Log.v("FRAG", "csa");
                mHandler.sendEmptyMessageDelayed(100, 150);
            }
            if (msg.what == 100) { // check review
                checkReview();
            }
        }
    };

    /**
     * Asks for a store rating once the list holds a multiple of three recordings and
     * SettingUtils.RECORDING_STATUS is set. For example, with 6 recordings the dialog shows, but
     * with 7 it does not. The flag is cleared at the end, even if the dialog fails, so the prompt
     * waits for the flag to be set again. An early return for users who have already rated leaves
     * the flag unchanged.
     */
    private void checkReview() {
        try {
            if (SettingUtils.isReviewed(getActivity())) return;
            int c = Constants.RECORDING_LIST.size();
            if (SettingUtils.RECORDING_STATUS && c > 0 && (c % 3 == 0)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String message = getString(R.string.record_3_message);
                // Puts the recording count into the message text wherever
                // Constants.REPLACE_PATTERN matches.
                message = message.replaceAll(Constants.REPLACE_PATTERN, "" + c);
                builder.setTitle(R.string.app_name)
                        .setIcon(R.drawable.ic_launcher)
                        .setMessage(message)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Analytics.review(true);
                                dialogInterface.cancel();
                                giveReview();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Analytics.review(false);
                        dialogInterface.cancel();
                    }
                }).setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        } catch (Exception ee) {
        }
        SettingUtils.RECORDING_STATUS = false;
    }

    private void giveReview() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Only when at least one installed activity can open the market URI is the rating marked
        // as given and the activity launched; otherwise nothing happens.
        if (getContext().getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
            SettingUtils.giveReview(getActivity());
            startActivity(rateAppIntent);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a bridge, or if any step below throws, the base class view is returned instead
        // of the home layout.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (mBridge != null) {
            try {
                mContentView = inflater.inflate(R.layout.home_fragment, container, false);
                mLayout_Empty = mContentView.findViewById(R.id.layout_empty);
                mLayout_Empty.setVisibility(View.GONE);
                Button btn_buy = mLayout_Empty.findViewById(R.id.btn_buy_pro);
                btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBridge.purchasePro();
                    }
                });
                btn_buy.setText(SettingUtils.DISPLAY_PRICE__PREMIUM);
                // The upgrade panel inside the empty view is shown only to users without premium.
                mLayout_Empty.findViewById(R.id.layout_pro_panel).setVisibility(Constants.PREMIUM_MEMBERSHIP ? View.GONE : View.VISIBLE);
                String lang = Locale.getDefault().getDisplayLanguage();
                boolean english = false;
                // Compares the display name of the default language, so only an English locale
                // gets the bold spans below.
                if(lang.equals("English"))english=true;
                TextView txt_duration = mLayout_Empty.findViewById(R.id.txt_duration);
                TextView txt_fps = mLayout_Empty.findViewById(R.id.txt_fps);
                TextView txt_resolution = mLayout_Empty.findViewById(R.id.txt_resolution);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(getString(R.string.pro_upgrade_1));
                // The span offsets are fixed character positions in the string resources, so they
                // are applied only to the English text they were set for.
                if(english)sb.setSpan(new BoldStyleSpan(), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt_duration.setText(sb);
                // The builder is reused for each line, so its spans and text are cleared first;
                // otherwise the old spans would carry over.
                sb.clearSpans();
                sb.clear();
                sb.append(getString(R.string.pro_upgrade_2));
                if(english)sb.setSpan(new BoldStyleSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(english)sb.setSpan(new BoldStyleSpan(), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt_fps.setText(sb);
                sb.clearSpans();
                sb.clear();
                sb.append(getString(R.string.pro_upgrade_3));
                if(english)sb.setSpan(new BoldStyleSpan(), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt_resolution.setText(sb);
                mBtn_Record = mContentView.findViewById(R.id.record_button);
                mBtn_Stop = mContentView.findViewById(R.id.stop_button);
                mBtn_Record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On a supported device the click only starts recording, and the buttons
                        // are switched later through the startRecording callback. Otherwise the
                        // buttons are switched here, and only when stopping is possible and no
                        // recording is running.
                        if(mBridge.isSupportedDevice()) {
                            mBridge.startRecording();
                            Log.v("Record clicked", mBridge.isSupportedDevice()+"|"+mBridge.canStoping()+"|"+mBridge.isRecording());
                        } else {
                            Log.v("Record clicked2", mBridge.isSupportedDevice()+"|"+mBridge.canStoping()+"|"+mBridge.isRecording());
                            if (mBridge.canStoping() && !mBridge.isRecording()) {
                                mBtn_Record.setVisibility(View.GONE);
                                mBtn_Stop.setVisibility(View.VISIBLE);
                                mBridge.startRecording();
                                Log.v("Record clicked3", mBridge.isSupportedDevice()+"|"+mBridge.canStoping()+"|"+mBridge.isRecording());
                            } else {
                                Log.v("Record clicked4", mBridge.isSupportedDevice()+"|"+mBridge.canStoping()+"|"+mBridge.isRecording());
                            }
                        }
                    }
                });
                mBtn_Stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Acts only while a recording is running and can be stopped; the buttons
                        // are flipped before the bridge is told to stop.
                        if (mBridge.canStoping() && mBridge.isRecording()) {
                            mBtn_Record.setVisibility(View.VISIBLE);
                            mBtn_Stop.setVisibility(View.GONE);
                            mBridge.stopRecording();
                        }
                    }
                });
                mRecyclerView = mContentView.findViewById(R.id.recycler_view);
                mRecyclerView.setHasFixedSize(true);
                // use a linear layout manager
                mLayoutManager = new LinearLayoutManager(getContext());
                mRecyclerView.setLayoutManager(mLayoutManager);
                mBridge.alignCommonButton(1);
                // The scan runs on a background thread and finishes by posting to mHandler, so the
                // adapter is set after this view has been returned.
                refreshFolderFiles();
                Log.v("FRAG", "tRFF");
                return mContentView;
            } catch (Exception e) {
                Log.v("FRAG", "ERROR:"+e.getMessage());
            }
        }

        return root;
    }
    /**
     * Shows a waiting dialog and scans the video folder on a new thread. Message 0 is posted after
     * 100 ms even when the folder is missing or cannot be listed, so the dialog always closes; in
     * that case mItems is left as it was.
     */
    private void refreshFolderFiles() {
        Log.v("FRAG", "RFF");
        // The result is discarded; the call only makes sure the database instance exists before
        // the scan thread uses it.
        RecorderDatabase.getInstance(getActivity());
        mDialog_Waiting = new WaitingDialog(getActivity(), getString(R.string.loading_recording));
        mDialog_Waiting.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(MainActivity.VIDEO_PATH);
                File[] files = null;
                if (dir.exists() && dir.isDirectory()) {
                    files = dir.listFiles();
                }
                if (files != null) { // read all files
                    synchronized (ITEM_SYNC) {
                        ArrayList<String> scan_files = new ArrayList<>();
                        ArrayList<String> gallery_files = new ArrayList<>();
                        mItems.clear();
                        // scan files
                        for (File f : files) {
                            try {
                                if (f != null && f.exists() && !f.isDirectory()) {
                                    String filename = f.getName();
                                    if (filename.endsWith(".mp4") || filename.endsWith(".xtp")) {
                                        String stem = filename.replaceAll(".mp4", "").replaceAll(".xtp", "");
                                        // Keeps only names whose stem is eight digits, an
                                        // underscore and six digits, such as 12345678_123456.mp4;
                                        // any other file in the folder is ignored.
                                        if (stem.matches("^([0-9]{8}_[0-9]{6})$")) {
                                            scan_files.add(f.getCanonicalPath());
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                        // remove deleted files from RECORDING_LIST
                        for (int i=Constants.RECORDING_LIST.size()-1; i>=0; i--) {
                            VideoItem item = Constants.RECORDING_LIST.get(i);
                            if (!isInList(scan_files, item.getPath())) {
                                Constants.RECORDING_LIST.remove(i);
                            }
                        }
                        // add new files to RECORDING_LIST
                        for (String item : scan_files) {
                            // A path is processed if it is not yet listed. With premium, every
                            // .xtp file is processed on every scan, because addVideoItem turns it
                            // into an .mp4.
                            if ((Constants.PREMIUM_MEMBERSHIP && item.endsWith(".xtp")) || !isInList(item)) {
                                String n = addVideoItem(item);
                                // Only .mp4 results are collected for the media scanner.
                                if(n.endsWith(".mp4")){
                                    gallery_files.add(n);
                                }
                            }
                        }
                        // The list is sorted newest first before mItems is built, so index 0 is
                        // the latest recording.
                        sortVideoItem();
                        int length = Constants.RECORDING_LIST.size();
                        for(int i=0; i<length; i++){
                            VideoItem item = Constants.RECORDING_LIST.get(i);
                            // Marks the first row, and the last row only when there are at least
                            // two. With one recording, the first flag is true and the last flag is
                            // false; with three, the row at index 2 is marked last.
                            mItems.add(new RecycleVideoItem(item.getType(), item.getPath(), item.getName(), item.getThumb(), item.getInfo(), item.getDate(), i==0, (length>1 && i==length-1)));
                        }

                        // Non-premium users always get one extra upgrade row, which
                        // createAndSetAdapter allows for in its empty check.
                        if (!Constants.PREMIUM_MEMBERSHIP) {
                            addProItem();
                        }
                        String[] scans = new String[gallery_files.size()];
                        for(int i=0; i<gallery_files.size(); i++){
                            scans[i] = gallery_files.get(i);
                        }
                        try {
                            // Tells the media scanner about the new .mp4 files so other apps can
                            // see them; the completion result is ignored.
                            MediaScannerConnection.scanFile(getActivity(), scans, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        } catch (Exception eeee) {

                        }
                    }
                }
                mHandler.sendEmptyMessageDelayed(0, 100);
                Log.v("FRAG", "sending empty message 100");
            }
        }).start();
    }

    /**
     * Exact string match against the scanned paths; null entries are skipped.
     */
    private boolean isInList(ArrayList<String> list, String value) {
        for (String item : list) {
            if (item != null && item.equals(value)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Checks whether a path is already in the shared Constants.RECORDING_LIST.
     */
    private boolean isInList(String value) {
        for (VideoItem item : Constants.RECORDING_LIST) {
            if (item != null && item.getPath() != null && item.getPath().equals(value)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Removes every entry with this path, walking backwards so that duplicates next to each other
     * are all removed.
     */
    private void removeInList(String path) {
        for (int i=Constants.RECORDING_LIST.size()-1; i>=0; i--) {
            VideoItem item = Constants.RECORDING_LIST.get(i);
            if (path.equals(item.getPath())) {
                Constants.RECORDING_LIST.remove(i);
            }
        }
    }
    /**
     * Reads a video file's details and appends it to Constants.RECORDING_LIST, then returns the
     * path it ended up with. The duration is cached in RecorderDatabase and is only measured
     * through the bridge when the row is missing or its duration is empty. The row is rewritten by
     * a delete and then an insert. If anything throws, the input path is returned and nothing may
     * have been added.
     */
    private String addVideoItem(String path) {
        RecorderDatabase db = RecorderDatabase.getInstance(getActivity());
        String new_path;
        try {
            String date, filename, info;
            File f = new File(path);
            filename = f.getName();
            Date d = new Date(f.lastModified());
            date = Utils.getVideoDate(d);
            // The displayed name always ends in .mp4, even for an .xtp file.
            filename = filename.replace(".xtp", ".mp4");
            MediaInfo media = db.get(path);
            if (media == null) {
                media = new MediaInfo();
                media.setPath(path);
                String duration = mBridge.getVideoDuration(path);
                media.setLength(duration);
                try {
                    db.delete(path);
                } catch (Exception eee) {}
                try {
                    db.insert(media);
                } catch (Exception eee) {}
                info = duration;
            } else {
                String duration = media.getLength();
                if (duration.length() == 0) {
                    duration = mBridge.getVideoDuration(path);
                    media.setLength(duration);
                    try {
                        db.delete(path);
                    } catch (Exception eee) {}
                    try {
                        db.insert(media);
                    } catch (Exception eee) {}
                }
                info = duration;
                // Builds the detail text from stored fields, for example a duration, then ", "
                // plus the resolution, then ", 30 FPS"; empty fields are left out.
                if (media.getResolution().length() > 0) {
                    info += ", " + media.getResolution();
                }
                if (media.getFps().length() > 0) {
                    info += ", " + media.getFps() + " FPS";
                }
            }
            new_path = path;
            // With premium, an .xtp file is renamed to .mp4. Its old database row and list entry
            // are removed, and the row is stored again under the new path, so the code below works
            // on the renamed file.
            if (path.endsWith(".xtp") && Constants.PREMIUM_MEMBERSHIP) {
                try {
                    db.delete(path);
                } catch (Exception ee) {}
                try {
                    removeInList(path);
                } catch (Exception ee) {}
                new_path = path.replace(".xtp", ".mp4");
                f.renameTo(new File(new_path));
                media.setPath(new_path);
                db.insert(media);
             }
            // A cached thumbnail file is used when it exists; otherwise a frame is taken from the
            // video and written there for later scans.
            String thumbnail_path = mBridge.getThumbnailPath(new_path);
            Bitmap thumbnail = null;
            File preview = new File(thumbnail_path);
            if (preview != null && preview.exists()) {
                thumbnail = mBridge.loadBitmapFromFile(thumbnail_path);
            }
            if (thumbnail == null) {
                thumbnail = mBridge.getVideoThumbnail(new_path);
                mBridge.writeBitmapToFile(thumbnail_path, thumbnail);
            }

            // The item type follows the final extension: .mp4 becomes VIDEO and .xtp becomes
            // VIDEO_TRIAL.
            if (new_path.endsWith(".mp4"))
                Constants.RECORDING_LIST.add(new VideoItem(RecycleVideoItem.FileType.VIDEO, new_path, filename, date, info, d.getTime(), thumbnail));
            if (new_path.endsWith(".xtp"))
                Constants.RECORDING_LIST.add(new VideoItem(RecycleVideoItem.FileType.VIDEO_TRIAL, new_path, filename, date, info, d.getTime(), thumbnail));

        } catch (Exception eee) {
            new_path = path;
        }
        return new_path;
    }
    private void sortVideoItem() {
        // Sorts in descending order of time. With times 5 and 9, the item with 9 comes first, and
        // equal times compare as 0.
        Collections.sort(Constants.RECORDING_LIST, new Comparator<VideoItem>() {
            @Override
            public int compare(VideoItem object1, VideoItem object2) {
                return (object1.getTime() < object2.getTime())?1:((object1.getTime() > object2.getTime())?-1:0);
            }
        });
    }
    private void removeProItem() {
        for (int i=mItems.size()-1; i>=0; i--) {
            RecycleVideoItem item = mItems.get(i);
            if (item.getType() == RecycleVideoItem.FileType.NONE) {
                mItems.remove(i);
            }
        }
    }
    /**
     * Puts the upgrade row second, just after the newest recording, or first when the list is
     * empty.
     */
    private void addProItem() {
        RecycleVideoItem item = new RecycleVideoItem(RecycleVideoItem.FileType.NONE);
        if (mItems.size() == 0) {
            mItems.add(item);
        } else {
            mItems.add(1, item);
        }
    }
    private boolean alreadyListed(String path) {
        for (RecycleVideoItem item : mItems) {
            if (item.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Runs on the handler thread after each scan. limit allows for the upgrade row that
     * non-premium users always have. For example, a non-premium list of size 1 holds no
     * recordings, so the empty layout and the record button are shown instead of the list.
     */
    private void createAndSetAdapter() {
        Log.v("FRAG", "createandsetadapter");
        int limit = ((Constants.PREMIUM_MEMBERSHIP)?0:1);
        if (mItems.size() <= limit) {
            mLayout_Empty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mBtn_Record.setVisibility(View.VISIBLE);
            mBtn_Stop.setVisibility(View.GONE);
        } else {
            mLayout_Empty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // specify an adapter
            // The adapter gets its own copy, so a rescan that rebuilds mItems never changes the
            // list on screen.
            RecycleVideoAdapter adapter = new RecycleVideoAdapter(getContext(), new ArrayList<RecycleVideoItem>(mItems));
            adapter.setDeleteListener(new RecycleVideoAdapter.OnItemDeletedListener() {
                @Override
                public void onItemDeleted(final int position) {
                    // Deletion asks for confirmation first. Only Yes acts, and the dialog's other
                    // dismissals leave the file in place.
                    new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.delete) + "?").setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            synchronized (ITEM_SYNC) {
                                // Looks up the item by the adapter position in mItems, under the
                                // same lock as the scan; upgrade rows of type NONE are never
                                // deleted.
                                RecycleVideoItem item = mItems.get(position);
                                if (item.getType() != RecycleVideoItem.FileType.NONE) {
                                    String path = item.getPath();
                                    File f = new File(path);
                                    // Only an existing file is deleted. Its list row and cached
                                    // thumbnail are then removed, and a full rescan rebuilds both
                                    // lists and a new adapter.
                                    if (f != null && f.exists()) {
                                        f.delete();
                                        mItems.remove(position);
                                        try {
                                            new File(mBridge.getThumbnailPath(path)).delete();
                                        } catch (Exception ee) {

                                        }
                                        refreshFolderFiles();
                                    }
                                }
                            }
                        }
                    }).show();
                }
            });
            adapter.setBridge(mBridge);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Callback from the recording side: the stop button is shown only if the bridge confirms a
     * recording is running. It does nothing before the view has been built.
     */
    @Override
    public void startRecording() {
        if (mBtn_Record != null && mBtn_Stop != null) {
            try {
                if(mBridge.isRecording()) {
                    mBtn_Record.setVisibility(View.GONE);
                    mBtn_Stop.setVisibility(View.VISIBLE);
                }
            } catch (Exception ee) { }
        }
    }
    /**
     * Always brings back the record button once a recording ends; it does nothing before the view
     * has been built.
     */
    @Override
    public void stopRecording() {
        Log.v("CALLBACK", "stop recording");
        if (mBtn_Record != null && mBtn_Stop != null) {
            try {
                mBtn_Record.setVisibility(View.VISIBLE);
                mBtn_Stop.setVisibility(View.GONE);
                Log.v("CALLBACK2", "stop recording");
            } catch (Exception ee) { }
        }
    }
    private void stopSaving() {
        SettingUtils.STOP_TRIMMING = false;
        showToast(R.string.saving_cancelled);
        Analytics.saveVideoFirstPart(0);
    }
}
