/*
 * Parameter object for every ad request and analytics event. Fields are set only through Builder,
 * and build copies the builder's fields into a fresh instance, so later setter calls on the same
 * builder do not change objects already built. A location counts only when both coordinates are
 * set, and the size defaults to 0x0.
 */
package com.renrilin.technologies.core.model;

import java.io.Serializable;

/**
 * What an ad request is made for: who asks (app key, affiliate, publisher), where (placement),
 * the wanted size and, when known, the device location. Built with {@link Builder}; Gson writes
 * and reads it back, so the fields stay plain.
 */
public class AdParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Value type for a width and height. Equality and hash use both numbers, so new AdSize(320,
	 * 50) equals BANNER_320x50.
	 */
	public static class AdSize implements Serializable {

		private static final long serialVersionUID = 1L;

		public static final AdSize DEFAULT = new AdSize(0, 0);
		public static final AdSize SMART_BANNER = new AdSize(-1, -2);
		public static final AdSize BANNER_300x50 = new AdSize(300, 50);
		public static final AdSize BANNER_320x50 = new AdSize(320, 50);
		public static final AdSize BANNER_468x60 = new AdSize(468, 60);
		public static final AdSize INTERSTITIAL_320x480 = new AdSize(320, 480);
		public static final AdSize INTERSTITIAL_480x320 = new AdSize(480, 320);
		public static final AdSize INTERSTITIAL_768x1024 = new AdSize(768, 1024);
		public static final AdSize INTERSTITIAL_1024x768 = new AdSize(1024, 768);

		private final int width;
		private final int height;

		public AdSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof AdSize && ((AdSize) o).width == width && ((AdSize) o).height == height;
		}

		@Override
		public int hashCode() {
			// Consistent with equals: 320x50 gives 31*320+50 = 9970, the same for every equal
			// size.
			return 31 * width + height;
		}

		@Override
		public String toString() {
			// This text is what request sends as the size query parameter.
			return width + "x" + height;
		}
	}

	private String appKey;
	private String affId;
	private String placementKey;
	private String market;
	private String createdDate;
	private String publisherId;
	/**
	 * Stays 0x0 until setSize is called.
	 */
	private AdSize size = AdSize.DEFAULT;
	private boolean scaleToFit;
	/**
	 * Boxed so null can mean "not set"; hasLocation needs both coordinates to be non-null.
	 */
	private Double latitude;
	private Double longitude;
	private boolean debug;

	private AdParameters() {
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAffId() {
		return affId;
	}

	public String getPlacementKey() {
		return placementKey;
	}

	public String getMarket() {
		return market;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public AdSize getSize() {
		return size;
	}

	public boolean isScaleToFit() {
		return scaleToFit;
	}

	public boolean hasLocation() {
		return latitude != null && longitude != null;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * The prefix followed by the app and placement keys, with every character that is not safe
	 * in a file name replaced by '_'. FileCacheUtils stores values under this name.
	 */
	public String getUniqueKey(String prefix) {
		// Prefix "opts", app "a b" and placement "p/1" give "opts_a_b_p_1"; a null key appears as
		// "null".
		return (prefix + "_" + appKey + "_" + placementKey).replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * Each setter returns the builder for chaining and changes the builder's private instance
	 * until build copies it.
	 */
	public static class Builder {

		private final AdParameters params = new AdParameters();

		public Builder() {
		}

		/**
		 * Field-by-field copy. size is shared by reference, and AdSize has only final fields.
		 */
		public Builder(AdParameters from) {
			params.appKey = from.appKey;
			params.affId = from.affId;
			params.placementKey = from.placementKey;
			params.market = from.market;
			params.createdDate = from.createdDate;
			params.publisherId = from.publisherId;
			params.size = from.size;
			params.scaleToFit = from.scaleToFit;
			params.latitude = from.latitude;
			params.longitude = from.longitude;
			params.debug = from.debug;
		}

		public Builder setAppKey(String appKey) {
			params.appKey = appKey;
			return this;
		}

		public Builder setAffId(String affId) {
			params.affId = affId;
			return this;
		}

		public Builder setPlacementKey(String placementKey) {
			params.placementKey = placementKey;
			return this;
		}

		public Builder setMarket(String market) {
			params.market = market;
			return this;
		}

		public Builder setCreatedDate(String createdDate) {
			params.createdDate = createdDate;
			return this;
		}

		public Builder setPublisherId(String publisherId) {
			params.publisherId = publisherId;
			return this;
		}

		public Builder setSize(AdSize size) {
			params.size = size;
			return this;
		}

		public Builder setScaleToFit(boolean scaleToFit) {
			params.scaleToFit = scaleToFit;
			return this;
		}

		/**
		 * Stored boxed; a location counts only after both setLatitude and setLongitude have been
		 * called.
		 */
		public Builder setLatitude(double latitude) {
			params.latitude = latitude;
			return this;
		}

		public Builder setLongitude(double longitude) {
			params.longitude = longitude;
			return this;
		}

		public AdParameters build() {
			// Goes through the copy constructor, so the returned object is not the one this
			// builder keeps changing.
			return new Builder(params).params;
		}
	}
}
