/*
 * Shows the slider image rotated about its centre by an angle that setRotate sets.
 */
package com.renrilin.technologies.searchbox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.renrilin.technologies.util.res.ResourceHelper;

class HandleView extends ImageView{
	private float rotate = 0;
	
	public HandleView(Context context) {
		super(context);
		
		setImageDrawable(ResourceHelper.getInstance().getDrawable("slider_rtl.png", getContext()));
	}

	public void setRotate(float rotate){
		this.rotate = rotate;
		// invalidate() schedules onDraw, so the new angle shows on the next frame.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotating the canvas before super.onDraw turns the drawn image; for example, 180 turns it
		// upside down.
		canvas.rotate(rotate, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
	}
}
