/*
 * Storage contract for analytics hits, which stay stored until deleteHits removes them by their
 * row ids.
 */
package com.renrilin.technologies.analytics;

import java.util.Collection;
import java.util.List;

public interface AnalyticsStore {

	void putHit(String hitString);

	List<Hit> getHits();

	void deleteHits(Collection<Hit> hits);
}
