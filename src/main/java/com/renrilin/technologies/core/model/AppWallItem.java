/*
 * Serializable entry built from one JSON item of the app wall reply.
 */
package com.renrilin.technologies.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * One promoted app of the app wall: its title, icon URL, store link, package name and the pixels
 * to fetch when it is shown.
 */
public class AppWallItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String icon;
	private final String link;
	/**
	 * An empty string, not null, when the server omits "package", because AdsProvider reads it
	 * with optString.
	 */
	private final String packageName;
	/**
	 * Never null when built by AdsProvider: a missing tracking_pixels array becomes an empty list.
	 */
	private final List<String> trackingPixels;

	public AppWallItem(String title, String icon, String link, String packageName, List<String> trackingPixels) {
		this.title = title;
		this.icon = icon;
		this.link = link;
		this.packageName = packageName;
		this.trackingPixels = trackingPixels;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getLink() {
		return link;
	}

	public String getPackageName() {
		return packageName;
	}

	public List<String> getTrackingPixels() {
		return trackingPixels;
	}
}
