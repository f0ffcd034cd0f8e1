package us.pelvalix.recorder.videotrim;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws a time bar's text info from a scale factor, a time string and given bounds.
 */
interface ITimeBarInfoExt {
	void init(float fScale);
	void setInfo(String strTime);
	void draw(Canvas canvas, Rect recTimeBounds);
	void updateVisibleText(View view, Rect channelBounds, Rect visibleBounds);
}
