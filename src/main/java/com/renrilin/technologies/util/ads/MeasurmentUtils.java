/*
 * Converts between density-independent pixels and physical pixels using the current display
 * metrics.
 */
package com.renrilin.technologies.util.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class MeasurmentUtils {
    public static int dip2pixel(int dp, Context context){
        Resources r = context.getResources();
        // Rounds to the nearest pixel. At density 1.5, 10 dp gives 15 px, and 5 dp gives 7.5,
        // which rounds to 8.
        return Math.round(TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        dp,
                                        r.getDisplayMetrics())
        );
    }
	
	public static int pixel2dip(int px, Context context){
		float d = context.getResources().getDisplayMetrics().density;
		// Rounds up. At density 1.5, 10 px gives 6.67, which becomes 7 dp, and 7 dp converts back
		// to 11 px, so the two directions are not exact inverses.
		return (int) Math.ceil(px/d);
	}
}
