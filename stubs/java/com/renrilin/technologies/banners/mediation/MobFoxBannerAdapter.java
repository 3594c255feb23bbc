// Stand-in: the MobFox SDK can't be had here, so its ads render as the SDK's own network does.
package com.renrilin.technologies.banners.mediation;

public class MobFoxBannerAdapter extends AdecoBannerAdapter {
}
