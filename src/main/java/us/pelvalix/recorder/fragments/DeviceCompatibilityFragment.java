/*
 * Checks whether the device can run the app, then either hands off to the host or shows risk
 * panels. A Handler runs three steps as a message chain, each queued 50 ms after the last: the
 * Android version test, the root test, then the result. The two flags are kept in fields between
 * steps. Two of the panels open a browser guide when tapped.
 */
package us.pelvalix.recorder.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import us.pelvalix.recorder.Analytics;
import us.pelvalix.recorder.R;
import us.pelvalix.recorder.ShellUtils;
import us.pelvalix.recorder.common.BaseFragment;

public class DeviceCompatibilityFragment extends BaseFragment implements View.OnClickListener {

    ScrollView mLayout_Content;
    LinearLayout mLayout_Waiting;

    LinearLayout mLayout_Risk_Version;
    LinearLayout mLayout_Risk_APP;
    LinearLayout mLayout_Risk_PC;
    /**
     * Delay in milliseconds between chain steps; with two delayed steps, the result appears about
     * 100 ms after the chain starts.
     */
    final int ACTION_TIME = 50;
    final int ACTION_VERSION = 1;
    final int ACTION_ROOTABLE = 2;
    final int ACTION_FINISH = 3;
    /**
     * Results of the two checks, reset in init and filled in as the chain runs.
     */
    boolean isVersion;
    boolean isRooted;

    public DeviceCompatibilityFragment() {
    }

    public static DeviceCompatibilityFragment newInstance(Object... params) {
        return new DeviceCompatibilityFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContentView = inflater.inflate(R.layout.device_compatibility_fragment, container, false);

        mLayout_Content = mContentView.findViewById(R.id.layout_content);
        mLayout_Waiting = mContentView.findViewById(R.id.layout_waiting);
        mLayout_Risk_Version = mContentView.findViewById(R.id.layout_risk_version);
        mLayout_Risk_APP = mContentView.findViewById(R.id.layout_risk_app);
        mLayout_Risk_PC = mContentView.findViewById(R.id.layout_risk_pc);
        mLayout_Risk_APP.setOnClickListener(this);
        mLayout_Risk_PC.setOnClickListener(this);

        init();
        // Starts the check chain. onResume drops a chain still queued and starts it anew, so on
        // first display the checks run once.
        mHandler.sendEmptyMessage(ACTION_VERSION);

        return mContentView;
    }

    private void init() {
        isVersion = false;
        isRooted = false;

        mBridge.alignCommonButton(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null token matches every message and callback, so any pending step is removed before
        // the chain restarts.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(ACTION_VERSION);
    }

    @Override
    public String getFragmentTag() {
        return DeviceCompatibilityFragment.class.getSimpleName();
    }

    private void checkAndroidVersion() {
        // True on API 21 and above; for example, API 19 gives false.
        isVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        mHandler.sendEmptyMessageDelayed(ACTION_ROOTABLE, ACTION_TIME);
    }

    private void checkDeviceRootable() {
        // Either test passing marks the device rooted; isRooted is consulted only when
        // checkRootPermission returns false.
        isRooted = ShellUtils.checkRootPermission() || ShellUtils.isRooted();
        mHandler.sendEmptyMessageDelayed(ACTION_FINISH, ACTION_TIME);
    }

    private void finalizeCompatibility() {
        Log.i("can-----", "-" + "--" + isVersion + ">>>" + isRooted);
        mLayout_Waiting.setVisibility(View.GONE);
        // Risk panels appear only when both checks fail; in this branch both flags are false, so
        // each ternary below yields VISIBLE.
        if (!isVersion && !isRooted) {
            mLayout_Risk_Version.setVisibility(isVersion ? View.GONE : View.VISIBLE);
            mLayout_Risk_APP.setVisibility(isRooted ? View.GONE : View.VISIBLE);
            mLayout_Risk_PC.setVisibility(isRooted ? View.GONE : View.VISIBLE);
            mLayout_Content.setVisibility(View.VISIBLE);

            Analytics.compatibility(1);
        } else {
            mBridge.startApp(isVersion, isRooted);

            Analytics.compatibility(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the app and PC panels have this listener; any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.layout_risk_app:
                launchURL("http://www.rootguides.example/root-tutorials/how-to-root-android-without-computer.htm");
                break;
            case R.id.layout_risk_pc:
                launchURL("https://www.rootguides.example/root-tutorials/how-to-root-android.htm");
                break;
        }
    }

    private void launchURL(String url) {
        // If no installed app can handle this VIEW intent, startActivity throws
        // ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * This private field hides BaseFragment's mHandler, so every post and removal in this class
     * uses this handler, not the one made in onAttach.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_VERSION:
                    checkAndroidVersion();
                    break;
                case ACTION_ROOTABLE:
                    checkDeviceRootable();
                    break;
                case ACTION_FINISH:
                    finalizeCompatibility();
                    break;
            }
        }
    };
}
