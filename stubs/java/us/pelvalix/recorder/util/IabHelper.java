package us.pelvalix.recorder.util;

import android.app.Activity;

/**
 * Stand-in for the store's in-app billing, which can't run here. Every purchase is answered
 * unpaid; only a test's own call to answerPaid may change that.
 */
public class IabHelper {

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean paid, String sku);
    }

    private boolean mPaid = false;

    /** For tests only: the store's answer to the purchases that follow. */
    public void answerPaid(boolean paid) {
        mPaid = paid;
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        // Answers at once, unlike real billing, which answers after the store screen returns.
        listener.onIabPurchaseFinished(mPaid, sku);
    }
}
