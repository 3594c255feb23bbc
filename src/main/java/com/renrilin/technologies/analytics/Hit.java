/*
 * Value object that pairs a hit string with the store's row id; deleteHits uses the id to remove
 * exactly that row.
 */
package com.renrilin.technologies.analytics;

/**
 * One stored analytics hit: "event=name&key=value&..." and its row in the store.
 */
public class Hit {

	public final long id;
	public final String hitString;

	public Hit(long id, String hitString) {
		this.id = id;
		this.hitString = hitString;
	}
}
