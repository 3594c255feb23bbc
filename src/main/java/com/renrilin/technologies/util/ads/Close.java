/*
 * Both helpers skip null and swallow IOException after logging its message, so callers can use
 * them in finally blocks without a nested try.
 */
package com.renrilin.technologies.util.ads;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Quiet release of streams and HTTP entities; null is allowed and failures are only logged.
 */
public class Close {

	public static void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.d("Close", e.getMessage());
			}
		}
	}

	/**
	 * consumeContent is deprecated in the HTTP client API; the annotation only silences that
	 * warning.
	 */
	@SuppressWarnings("deprecation")
	public static void safeConsume(HttpEntity entity) {
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException e) {
				Log.d("Close", e.getMessage());
			}
		}
	}
}
