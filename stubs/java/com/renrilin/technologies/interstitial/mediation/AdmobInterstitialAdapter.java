// Stand-in: the Admob SDK can't be had here, so its ads render as the SDK's own network does.
package com.renrilin.technologies.interstitial.mediation;

public class AdmobInterstitialAdapter extends AdecoInterstitialAdapter {
}
