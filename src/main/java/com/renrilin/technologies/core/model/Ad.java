/*
 * Serializable, so an Ad can travel in Intent extras; AdsProvider builds it and adapters read it.
 */
package com.renrilin.technologies.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * One ad of a network: the network's name, the keys the network knows it by, and the markup the
 * ad server sent (HTML for banners and interstitials, a VAST document for video).
 */
public class Ad implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final List<String> keys;
	private final String content;

	public Ad(String name, List<String> keys, String content) {
		this.name = name;
		this.keys = keys;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public List<String> getKeys() {
		return keys;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Compares the text forms of name and keys, so nulls compare as "null" and [a, b] matches [a,
	 * b] but not [b, a]; content is ignored.
	 */
	public boolean equalsByNameAndKey(Ad other) {
		return other != null && String.valueOf(name).equals(String.valueOf(other.name))
				&& String.valueOf(keys).equals(String.valueOf(other.keys));
	}

	@Override
	public String toString() {
		// A name "x" with keys [k1] gives "x[k1]".
		return name + keys;
	}
}
