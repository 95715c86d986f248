/*
 * Opens the eye.db SQLite database at version 1 and, on first creation, builds one table whose
 * rows hold an auto-increment ID, an open count, a date text and a time value.
 */
package com.android.eyeshield.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EyeDatabaseHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "time";

	public static final String TIME_ID = "ID";
	public static final String TIME_EYE_OPEN_TIME = "EYE_OPEN_TIMES";
	public static final String TIME_EYE_DATE = "EYE_DATE";
	public static final String TIME_EYE_TIME = "EYE_TIME";

	public EyeDatabaseHelper(Context context) {

		// A null cursor factory selects the default cursors, and onUpgrade is only called once
		// this version number is raised above 1.
		super(context, "eye.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void createTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// Both integer columns default to 0, so a row inserted without them reads back as zero.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
				.append("(")
				.append(TIME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(TIME_EYE_OPEN_TIME + " INTEGER DEFAULT 0,")
				.append(TIME_EYE_DATE + " TEXT,")
				.append(TIME_EYE_TIME + " INTEGER DEFAULT 0").append(")");
		db.execSQL(sb.toString());
	}

}
