/*
 * Turns a pixel width into a standard banner size in dp. The width is converted to dp and snapped
 * down to the largest supported banner width that fits, then paired with a fixed height for that
 * width.
 */
package com.renrilin.technologies.banners.util;

import android.content.Context;

import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.util.ads.MeasurmentUtils;

public class BannerSizeManager {

    public static AdParameters.AdSize getAdSizeBanner(final Context context, final float width) {
        // The float pixel width is truncated to an int before the dp conversion.
        final int dipWidth = obtainBannerWidth(MeasurmentUtils.pixel2dip((int) width, context));
        final int dipHeight = obtainBannerHeight(dipWidth);
        return new AdParameters.AdSize(dipWidth, dipHeight);
    }

    private static int obtainBannerWidth(final float width) {
        final int[] sizes = new int[] { 168, 192, 216, 300, 320, 468, 728, 1024 };
        int size = 168;
        // The sizes are ascending and each later fit overwrites the earlier one, so the result is
        // the largest width not above the input. For example, 400dp gives 320, and anything below
        // 168 keeps the 168 fallback.
        for (int i = 0; i < sizes.length; i++) {
            float res = width - sizes[i];
            if (res >= 0) {
                size = sizes[i];
            }
        }
        return size;
    }

    private static int obtainBannerHeight(final int width) {
        int bh = 0;
        switch (width) {
            case 320:
                bh = 50;
                break;
            case 300:
                bh = 50;
                break;
            case 468:
                bh = 60;
                break;
            case 728:
                bh = 90;
                break;
            case 192:
                bh = 53;
                break;
            case 1024:
                bh = 90;
                break;
            case 168:
                bh = 28;
                break;
            case 216:
                bh = 36;
                break;
            // Every width obtainBannerWidth can return has a case above, so this branch is reached
            // only for other widths.
            default:
                bh = 50;
        }
        return bh;
    }

}
