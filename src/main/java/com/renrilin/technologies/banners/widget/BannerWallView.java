/*
 * Fills a vertical layout with BannerView children during layout, one per 50-unit slot of its
 * height, once loadAd has stored parameters. Banners are created for empty slots, capped by
 * maximumBannersSize. Children beyond the slot count are destroyed and removed, so the wall
 * follows height changes. destroy clears the parameters and all banners, which allows loadAd
 * again.
 */
package com.renrilin.technologies.banners.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.util.res.ResourceHelper;

/**
 * This view will contain a vertical set of BannerView. The number of banners
 * depends on the height of current view
 */
public class BannerWallView extends LinearLayout {

    private AdParameters params;

    /**
     * A value of 0 means no cap, since childIndex is at least 1 when it is compared.
     */
    private int maximumBannersSize;

    public BannerWallView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void loadAd(final AdParameters params) {
        if (this.params != null) {
            throw new IllegalStateException("Ad already loaded. Have you call a destroy() method?");
        }
        this.params = params;
        // Only the parameters are stored here. The banners themselves are created in the onLayout
        // pass this triggers.
        requestLayout();
    }

    public void setMaximumBannersSize(final int maximumBannersSize) {
        this.maximumBannersSize = maximumBannersSize;
    }

    public int getMaximumBannersSize() {
        return maximumBannersSize;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {

        super.onLayout(changed, l, t, r, b);

        if (this.params != null) {

            // The slot height in pixels from ResourceHelper. It serves both as the loop step and
            // as each banner's height.
            final int units = ResourceHelper.getInstance().px(getContext(), 50f);

            // The slot count is height divided by units, rounded down. For example, height 160
            // with units 50 runs i = 0, 50, 100, since i must stay below 111, giving 3 slots.
            int childIndex = 0;
            // one banner slot per 50dp of height
            for (int i = 0; i < getHeight() - units + 1; i += units) {
                // create a banner for a slot that has none yet
                if (getChildAt(childIndex) == null) {
                    final BannerView bv = new BannerView(getContext());
                    // addViewInLayout adds the child without requesting another layout, so adding
                    // inside onLayout does not loop.
                    addViewInLayout(bv, childIndex,
                            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, units));
                    bv.loadAd(this.params);
                }
                childIndex++;
                // Stops creating slots at the cap, and childIndex then marks where the removal
                // loop starts.
                if (childIndex == getMaximumBannersSize()) {
                    break;
                }
            }

            // remove the remaining ones since we don't need them
            for (int i = getChildCount() - 1; i >= childIndex; i--) {
                // Walks from the end so that removing a child does not shift the indices still to
                // visit.
                final BannerView bv = (BannerView) getChildAt(i);
                bv.destroy();
                removeViewInLayout(bv);
            }
        }
    }

    public void destroy() {
        // With params null, later onLayout calls create no banners, and loadAd may be called
        // again.
        params = null;
        for (int i = 0; i < this.getChildCount(); i++) {
            final View view = getChildAt(i);
            if (view instanceof BannerView) {
                ((BannerView) view).destroy();
            }
        }
        removeAllViews();
    }
}
