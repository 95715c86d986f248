/*
 * Holds a title, a file name and a description as strings, and its toString prints all three.
 */
package com.android.eyeshield.model;

public class DownloadItem {

	private String title;
	private String fileName;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		return "title:" + this.title + ",fileName:" + this.fileName + ",des:"
				+ description;
	}
}
