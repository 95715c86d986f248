/*
 * Holds one news entry's title, link, image address and summary, each a string read and written
 * through a getter and setter without checks.
 */
package com.android.eyeshield.model;

public class NewsModel {
	// 标题
	private String title;
	// 链接
	private String link;
	// 图片地址
	private String imageUrl;

	private String summary;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
