/*
 * Counts the calls made for each event class in two independent counters and reports the count
 * only while they agree. One counter is kept in SharedPreferences and the other as a serialized
 * int file in the external storage Cache directory. Every getCallCount call increments both
 * counters before comparing them.
 */
package com.renrilin.technologies.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ValuesUtils
{
	private static final String PREFERENCES = "com.renrilin.technologies.analytics.EventTracker.PREFERENCES";

	/**
	 * True only on a call where both counters read 1, normally the first call for that event
	 * class.
	 */
	@Deprecated
	public static boolean shouldSend(String eventClass, Context context) { // call count
		return getCallCount(eventClass, context) == 1;
	}

	/**
	 * Each call reads, increments and commits under the key "count" plus eventClass, so the first
	 * call returns 1.
	 */
	private static int getCallCountFromPrefs(String eventClass, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES + "count", 0);
		int count = sharedPreferences.getInt("count" + eventClass, 0);
		count += 1;
		sharedPreferences.edit().putInt("count" + eventClass, count).commit();
		return count;
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Any read failure, including a missing or corrupt file, counts as 0, so the first call
	 * returns 1. Write failures are ignored and the incremented count is still returned. The file
	 * name joins eventClass and the package name, so each app keeps its own file.
	 */
	private static int getCallCountFromStorage(String eventClass, Context context) {
		File extDir = Environment.getExternalStorageDirectory();
		File cacheDir = new File(extDir, "Cache");
		cacheDir.mkdirs();
		String fileName = eventClass + context.getPackageName();
		File file = new File(cacheDir, fileName);

		int count = 0;
		{
			FileInputStream fileInputStream = null;
			ObjectInputStream objectInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				objectInputStream = new ObjectInputStream(fileInputStream);
				count = objectInputStream.readInt();
			} catch(StreamCorruptedException ex) {
			} catch(FileNotFoundException ex) {
			} catch(IOException ex) {
			} finally {
				close(objectInputStream);
				close(fileInputStream);
			}
		}
		count += 1;
		{
			FileOutputStream outputStream = null;
			ObjectOutputStream objectOutputStream = null;
			try {
				file.delete();
				outputStream = new FileOutputStream(file);
				objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeInt(count);
			} catch(IOException ex) {
			} finally {
				close(objectOutputStream);
				close(outputStream);
			}
		}

		return count;
	}

	/**
	 * Both counters are always advanced before they are compared. Example: if the file was removed
	 * after two calls, the third call gives prefs 3 and storage 1, so it returns 0.
	 */
	public synchronized static int getCallCount(String eventClass, Context context) {
		int countFromPrefs = getCallCountFromPrefs(eventClass, context);
		int countFromStorage = getCallCountFromStorage(eventClass, context);
		if(countFromPrefs != countFromStorage) {
			return 0;
		} else {
			return countFromPrefs;
		}
	}
}
