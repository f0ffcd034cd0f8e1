/*
 * Shared fragment base: on attach it keeps the host activity as a Bridge and creates a Handler,
 * offers short toasts by text or resource id, and makes each subclass name its own tag.
 */
package us.pelvalix.recorder.common;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import us.pelvalix.recorder.interfaces.Bridge;

public abstract class BaseFragment extends Fragment {

    protected Handler mHandler;

    protected View mContentView;

    protected Bridge mBridge;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement Bridge, or this cast throws ClassCastException.
        mBridge = (Bridge) getActivity();

        mHandler = new Handler();
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int id) {
        Toast.makeText(getActivity().getApplicationContext(), id, Toast.LENGTH_SHORT).show();
    }

    public abstract String getFragmentTag();
}
