/*
 * Keeps the interstitial adapter's flow but replaces the page it shows. getAdData pulls the first
 * MediaFile URL out of the VAST content and wraps it in a minimal full-screen video page. It
 * returns null when no URL is found, so the base class reports the ad as not ready or as failed.
 */
package com.renrilin.technologies.video.mediation;

import android.text.TextUtils;
import android.util.Xml;

import com.renrilin.technologies.interstitial.mediation.AdecoInterstitialAdapter;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * A video ad: the ad's content is a VAST document, and its first MediaFile is played by an HTML5
 * video element in InterstitialActivity.
 */
public class VastVideoAdapter extends AdecoInterstitialAdapter {

	@Override
	protected String getAdData() {
		String mediaFile = findMediaFile(getAd().getContent());
		if (mediaFile == null) {
			return null;
		}
		// htmlEncode escapes quotes and ampersands, so a URL such as a.mp4?x=1&y=2 cannot break
		// out of the src attribute.
		return "<html><body style=\"margin:0;background:#000\"><video src=\"" + TextUtils.htmlEncode(mediaFile)
				+ "\" autoplay controls style=\"width:100%;height:100%\"></video></body></html>";
	}

	/**
	 * The trimmed text of the first MediaFile element, or null when there is none or the document
	 * does not parse.
	 */
	static String findMediaFile(String vast) {
		if (TextUtils.isEmpty(vast)) {
			return null;
		}
		// Malformed XML ends in the catch and yields null, and so does a MediaFile with child
		// elements, because nextText throws on it. A MediaFile holding only whitespace trims to
		// empty and also yields null.
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(vast));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "MediaFile".equals(parser.getName())) {
					String url = parser.nextText().trim();
					return url.length() == 0 ? null : url;
				}
			}
		} catch (Exception e) {
			// not a VAST document
		}
		return null;
	}
}
