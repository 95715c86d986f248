/*
 * Reads and writes usage rows through one database helper built from the given context. Each
 * cursor row becomes an EyeTimeModel through fillFromCursor, and inserts and updates take
 * ContentValues, which EyeTimeModel.toContentValues can supply. The open methods are synchronized
 * on the DAO instance, so threads sharing it fetch the database one at a time. Only insert and
 * updateById close the database after use.
 */
package com.android.eyeshield.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EyeTimeDao {
	private EyeDatabaseHelper helper;

	public EyeTimeDao(Context context) {
		helper = new EyeDatabaseHelper(context);
	}

	private synchronized SQLiteDatabase openReadable() {
		return helper.getReadableDatabase();
	}

	private synchronized SQLiteDatabase openWritable() {
		return helper.getReadableDatabase();
	}

	/**
	 * 查询所有的用眼数据
	 */
	public List<EyeTimeModel> findAll() {
		// A null database gives null rather than an empty list, so callers see two different empty
		// outcomes.
		SQLiteDatabase db = openReadable();
		if (db == null) {
			return null;
		}

		List<EyeTimeModel> results = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		// Dates sort as text, so this order is chronological only when every stored date uses one
		// fixed-width, most-significant-first format.
		sb.append("SELECT * FROM ").append(EyeDatabaseHelper.TABLE_NAME)
				.append(" ORDER BY ").append(EyeDatabaseHelper.TIME_EYE_DATE)
				.append(" ASC");
		Cursor cursor = db.rawQuery(sb.toString(), null);
		while (cursor != null && cursor.moveToNext()) {
			EyeTimeModel model = new EyeTimeModel()
					.fillFromCursor(cursor);
			Log.i("EyeService", "findAll data:" + model.toString());
			results.add(model);
		}
		if (cursor != null) {
			cursor.close();
		}
		return results;
	}

	/**
	 * 查询最早一天的数据
	 */
	public EyeTimeModel findEarliest() {
		SQLiteDatabase db = openReadable();
		if (db == null) {
			return null;
		}

		EyeTimeModel result = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ").append(EyeDatabaseHelper.TABLE_NAME)
				.append(" ORDER BY ").append(EyeDatabaseHelper.TIME_EYE_DATE)
				.append(" ASC");
		Cursor cursor = db.rawQuery(sb.toString(), null);
		// Only the first row of the ascending sort is read, so the smallest date text wins, and an
		// empty table gives null.
		if (cursor != null && cursor.moveToNext()) {
			result = new EyeTimeModel().fillFromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 查询记录数
	 */
	public int count() {
		SQLiteDatabase db = openReadable();
		if (db == null) {
			return 0;
		}
		int result = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ").append(EyeDatabaseHelper.TABLE_NAME);
		Cursor cursor = db.rawQuery(sb.toString(), null);
		// Rows are counted by stepping through the cursor, and the model filled for each row is
		// discarded.
		while (cursor != null && cursor.moveToNext()) {
			new EyeTimeModel().fillFromCursor(cursor);
			result++;
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 插入一条新数据
	 */
	public long insert(ContentValues values) {
		SQLiteDatabase db = openWritable();
		if (db == null) {
			return 0;
		}
		// SQLiteDatabase.insert returns the new row ID, or -1 on failure, while the 0 from the
		// null check above is a separate outcome.
		long id = db.insert(EyeDatabaseHelper.TABLE_NAME, null, values);
		db.close();
		return id;
	}

	/**
	 * 根据id更新指定的记录
	 */
	public long updateById(ContentValues values, Integer id) {
		// A null values map or id returns 0, meaning no rows changed, before the database is
		// touched.
		if (values == null) {
			return 0;
		}
		if (id == null) {
			return 0;
		}
		long status = 0;
		SQLiteDatabase db = openWritable();
		Log.i("DbService", "updateById：" + id);
		if (db == null) {
			return 0;
		}
		try {
			// The id is bound to ID=?, so the result counts changed rows: 1 for an existing id and
			// 0 otherwise, and a caught exception also leaves 0.
			status = db.update(EyeDatabaseHelper.TABLE_NAME, values,
					EyeDatabaseHelper.TIME_ID + "=?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return status;
	}

	/**
	 * 根据日期查询数据
	 */
	public EyeTimeModel findByDate(String date) {
		Log.i("EyeService", "--------------date:" + date + "------------------");
		SQLiteDatabase db = openReadable();
		if (db == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT * FROM ").append(EyeDatabaseHelper.TABLE_NAME)
				.append(" WHERE ").append(EyeDatabaseHelper.TIME_EYE_DATE)
				.append(" = ? ");

		// String.valueOf turns a null date into the text "null", which is then matched literally.
		Cursor cursor = db.rawQuery(buffer.toString(),
				new String[] { String.valueOf(date) });
		// Only the first matching row is returned, even when several rows share the date.
		if (cursor != null && cursor.moveToNext()) {
			EyeTimeModel model = new EyeTimeModel()
					.fillFromCursor(cursor);
			Log.i("getEyeByDate", "date:" + model.toString());
			cursor.close();
			return model;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}
}
