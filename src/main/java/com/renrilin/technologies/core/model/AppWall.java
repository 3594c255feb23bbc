/*
 * Serializable list of app wall entries that AdsProvider.loadAppWallSync builds and passes in an
 * Intent extra; the list is kept as given.
 */
package com.renrilin.technologies.core.model;

import java.io.Serializable;
import java.util.List;

public class AppWall implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<AppWallItem> items;

	public AppWall(List<AppWallItem> items) {
		this.items = items;
	}

	public List<AppWallItem> getItems() {
		return items;
	}
}
