/*
 * A StyleSpan fixed to bold, for marking runs of text as bold.
 */
package us.pelvalix.recorder.components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;

public class BoldStyleSpan extends StyleSpan {

    public BoldStyleSpan() {
        super(Typeface.BOLD);
    }

    /**
     * Draws exactly as the plain bold StyleSpan does.
     */
    @Override
    public void updateDrawState(TextPaint textpaint) {
        super.updateDrawState(textpaint);
    }
}
