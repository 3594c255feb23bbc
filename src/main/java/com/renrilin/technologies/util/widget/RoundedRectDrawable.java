/*
 * Draws a rounded rectangle that is filled with one color and outlined by a 2-pixel anti-aliased
 * stroke in another, sized to the drawable's current bounds. Alpha and color filters are ignored.
 */
package com.renrilin.technologies.util.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedRectDrawable extends Drawable {

	private RectF rectf=new RectF();
	private final Paint paint=new Paint();
	private final Paint strokePaint;
	private final float radius;
	
	public RoundedRectDrawable(int strokeColor, int fillColor, float radiusPixels) {
		// fillColor below replaces this white before any drawing, so it never shows.
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		strokePaint=new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		strokePaint.setAntiAlias(true);
		paint.setColor(fillColor);
		strokePaint.setColor(strokeColor);
		radius=radiusPixels;
	}
	
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Rebuilt on each bounds change so draw follows the bounds; until bounds are set, the
		// rectangle is empty and nothing appears.
		rectf=new RectF(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		// The fill is drawn first so the stroke lies on top of it.
		canvas.drawRoundRect(rectf, radius, radius, paint);
		canvas.drawRoundRect(rectf, radius, radius, strokePaint);
	}

}
