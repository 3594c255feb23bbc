/*
 * Gathers all of an input stream's bytes in memory and decodes them as a single string.
 */
package com.renrilin.technologies.util.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is left open.
	 */
	public static String streamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		// Decoding once at the end keeps intact a multi-byte character that was split across two
		// 4096-byte reads.
		return out.toString("UTF-8");
	}
}
