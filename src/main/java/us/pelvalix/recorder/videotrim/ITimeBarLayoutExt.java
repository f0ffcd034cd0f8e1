package us.pelvalix.recorder.videotrim;

import android.graphics.Rect;
import android.view.View;

/**
 * Computes a time bar's layout sizes and offsets from measure specs and padding rectangles.
 */
interface ITimeBarLayoutExt {
	void init(int nWidth, int nHeight);
	int getPreferredHeight(int nHeightMeasureSpec, Rect recPadding);
	int getProgressOffset(Rect recPadding);
	int getBarHeight(int nHeightMessureSpec, Rect recPadding);
	Rect getInfoBounds(View view, Rect recPadding);
	int getTimeOffset();
	int getProgressMargin(int nWidthMessureSpec);
}
