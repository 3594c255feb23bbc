/*
 * Animates a black background by setting its alpha on each frame. The alpha moves linearly from
 * the start value to the end value as interpolated time goes from 0 to 1.
 */
package com.renrilin.technologies.searchbox.widget;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the alpha-channel of background-color
 *
 */
public class BackgroundColorAlphaAnimation extends Animation {
    private final View view;
    private final int alphaFrom;
    private final int alphaTo;

    public BackgroundColorAlphaAnimation(View v, int from, int to)
    {
        this.view = v;
        this.alphaFrom = from;
        this.alphaTo = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        super.applyTransformation(interpolatedTime, t);
        // For example, from = 0 and to = 200 at interpolatedTime 0.5 gives 100. The cast truncates
        // fractions. Values are meant for the 0–255 alpha range of Color.argb.
        int alpha = (int) (alphaFrom + (alphaTo - alphaFrom) * interpolatedTime);
        view.setBackgroundColor(Color.argb(alpha, 0, 0, 0)); // Black background
    }
}
