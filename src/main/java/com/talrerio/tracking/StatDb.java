/*
 * Keeps records in SQLite file talrerio.db at schema version 1, where onCreate makes the table on
 * first open. Each helper method asks SQLiteOpenHelper for a readable or writable database before
 * it acts.
 */
package com.talrerio.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's store of records not yet sent: table talrerio (_id, content).
 */
public final class StatDb extends SQLiteOpenHelper {
	private StatDb(Context ctx) {
		super(ctx, "talrerio.db", null, 1);
	}

	public static StatDb open(Context ctx) {
		return new StatDb(ctx);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE talrerio (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Rows in _id order; limit as "offset,count", e.g. "0,30".
	 */
	public Cursor query(String table, String limit) {
		// The returned cursor belongs to the caller, who must close it.
		return getReadableDatabase().query(table, null, null, null, null, null, "_id", limit);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	/**
	 * where is passed raw with no bound arguments; a null where deletes all rows, and the deleted
	 * count is returned.
	 */
	public int delete(String table, String where) {
		return getWritableDatabase().delete(table, where, null);
	}
}
