/*
 * Mutable bean converted to and from the JSON strings exchanged with the rich media page; the
 * defaults are 0 by 0 with no custom close.
 */
package com.renrilin.technologies.core.richmedia;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The expand properties a rich media page reads and writes as JSON: the expanded size and whether
 * the page draws its own close control.
 */
public class ExpandProperties {

	private int width;
	private int height;
	private boolean useCustomClose;

	public ExpandProperties() {
	}

	/**
	 * Keys the JSON lacks, or JSON that does not parse, leave the defaults.
	 */
	public ExpandProperties(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// Each read falls back to the current field value, so {"width":320} gives 320 by 0
			// without custom close.
			width = object.optInt("width", width);
			height = object.optInt("height", height);
			useCustomClose = object.optBoolean("useCustomClose", useCustomClose);
		} catch (JSONException e) {
			// keep the defaults
		}
	}

	public String toJson() {
		try {
			return new JSONObject().put("width", width).put("height", height).put("useCustomClose", useCustomClose)
					.toString();
		} catch (JSONException e) {
			// put throws only for a null name or a non-finite number, and neither occurs here, so
			// the checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isUseCustomClose() {
		return useCustomClose;
	}

	public void setUseCustomClose(boolean useCustomClose) {
		this.useCustomClose = useCustomClose;
	}
}
