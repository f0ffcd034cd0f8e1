/*
 * Shows a spinner with a fixed message; setCancelable(false) also blocks Back, so only the
 * caller's dismiss() closes it.
 */
package us.pelvalix.recorder.components;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message that the user can't dismiss; the caller closes it.
 */
public class WaitingDialog extends ProgressDialog {

    public WaitingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }
}
