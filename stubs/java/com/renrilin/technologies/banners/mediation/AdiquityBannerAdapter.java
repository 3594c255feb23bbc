// Stand-in: the Adiquity SDK can't be had here, so its ads render as the SDK's own network does.
package com.renrilin.technologies.banners.mediation;

public class AdiquityBannerAdapter extends AdecoBannerAdapter {
}
