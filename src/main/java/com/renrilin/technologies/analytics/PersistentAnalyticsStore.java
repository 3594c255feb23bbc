/*
 * SQLite-backed AnalyticsStore shared as one instance per process. putHit inserts a row, getHits
 * reads every row in insertion order, and deleteHits removes rows by id. All three methods
 * synchronize on the instance, so a read or delete from a sending thread never interleaves with an
 * insert from a caller.
 */
package com.renrilin.technologies.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps hits in an SQLite table until they are sent, so they survive the process being killed.
 */
public class PersistentAnalyticsStore extends SQLiteOpenHelper implements AnalyticsStore {

	private static final String TABLE = "hits";
	private static PersistentAnalyticsStore instance;

	private PersistentAnalyticsStore(Context context) {
		// Version 1 database; onCreate runs the first time it is opened.
		super(context, "com.renrilin.technologies.analytics.db", null, 1);
	}

	public static synchronized PersistentAnalyticsStore get(Context context) {
		if (instance == null) {
			instance = new PersistentAnalyticsStore(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids only grow, so ordering by _id gives insertion order, and an id that
		// was deleted is never given to a later hit.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, hit TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void putHit(String hitString) {
		ContentValues values = new ContentValues();
		values.put("hit", hitString);
		getWritableDatabase().insert(TABLE, null, values);
	}

	@Override
	public synchronized List<Hit> getHits() {
		List<Hit> hits = new ArrayList<Hit>();
		// Ordered by _id, so the oldest hit comes first; an empty table gives an empty list, never
		// null.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "_id", "hit" }, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				hits.add(new Hit(cursor.getLong(0), cursor.getString(1)));
			}
		} finally {
			// Closed in finally, so a failure while reading rows does not leak the cursor.
			cursor.close();
		}
		return hits;
	}

	@Override
	public synchronized void deleteHits(Collection<Hit> hits) {
		SQLiteDatabase db = getWritableDatabase();
		for (Hit hit : hits) {
			// One delete per hit. An id that is already gone deletes nothing, so deleting the same
			// list twice has no further effect.
			db.delete(TABLE, "_id = ?", new String[] { String.valueOf(hit.id) });
		}
	}
}
