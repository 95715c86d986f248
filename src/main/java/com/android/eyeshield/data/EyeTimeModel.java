/*
 * Holds one usage row (id, date, open count, time) and moves it between a database cursor,
 * ContentValues for writes and a Parcel. writeToParcel and readFromParcel must keep the same field
 * order, id, date, open count, time, or values land in the wrong fields.
 */
package com.android.eyeshield.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class EyeTimeModel implements Parcelable {
	// DB中对应的实体
	private int id = -100;
	private int openTimes = 0;
	private int time = 0;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOpenTimes() {
		return openTimes;
	}

	public void setOpenTimes(int openTimes) {
		this.openTimes = openTimes;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(date);
		dest.writeInt(openTimes);
		dest.writeInt(time);

	}

	@Override
	public String toString() {

		return "id:" + this.id + ",date:" + this.date + ",openTimes:"
				+ this.openTimes + ",time:" + this.time;
	}

	public static final Creator<EyeTimeModel> CREATOR = new Creator<EyeTimeModel>() {
		@Override
		public EyeTimeModel createFromParcel(Parcel source) {

			return EyeTimeModel.readFromParcel(source);
		}

		@Override
		public EyeTimeModel[] newArray(int size) {
			return EyeTimeModel.createArray(size);
		}
	};

	private static EyeTimeModel[] createArray(int size) {
		return new EyeTimeModel[size];
	}

	private static EyeTimeModel readFromParcel(Parcel source) {
		EyeTimeModel model = new EyeTimeModel();
		model.setId(source.readInt());
		model.setDate(source.readString());
		model.setOpenTimes(source.readInt());
		model.setTime(source.readInt());
		return model;

	}

	/**
	 * Copies each known column only when the cursor has it, so a partial projection leaves the
	 * other fields at their current values. It returns this for chaining, or null for a null
	 * cursor.
	 */
	public EyeTimeModel fillFromCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		int index;
		index = cursor.getColumnIndex(EyeDatabaseHelper.TIME_ID);
		if (index != -1) {
			id = cursor.getInt(index);
		}

		index = cursor.getColumnIndex(EyeDatabaseHelper.TIME_EYE_OPEN_TIME);
		if (index != -1) {
			openTimes = cursor.getInt(index);
		}

		index = cursor.getColumnIndex(EyeDatabaseHelper.TIME_EYE_DATE);
		if (index != -1) {
			date = cursor.getString(index);
		}
		index = cursor.getColumnIndex(EyeDatabaseHelper.TIME_EYE_TIME);
		if (index != -1) {
			time = cursor.getInt(index);
		}

		return this;
	}

	/**
	 * The id is left out, so an insert with these values lets the database assign the next
	 * auto-increment ID, and an update by id leaves the ID unchanged.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(EyeDatabaseHelper.TIME_EYE_DATE, date);
		values.put(EyeDatabaseHelper.TIME_EYE_TIME, time);
		values.put(EyeDatabaseHelper.TIME_EYE_OPEN_TIME, openTimes);
		return values;
	}
}
