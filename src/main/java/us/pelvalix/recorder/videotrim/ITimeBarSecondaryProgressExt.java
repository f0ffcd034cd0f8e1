package us.pelvalix.recorder.videotrim;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Sets and draws a time bar's secondary progress within given bounds.
 */
interface ITimeBarSecondaryProgressExt {
	void init();
	void setSecondaryProgress(Rect recProgressBounds, int nTime);
	void draw(Canvas canvas, Rect recProgressBounds);
}
