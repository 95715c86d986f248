/*
 * Holds one entry of the news list: either a story parsed from JSON by fromJson, or an ad whose
 * non-null view the list shows in place of the story fields. fromJson uses optString and optInt,
 * so missing keys give empty strings or 0 instead of failing.
 */
package com.android.eyeshield.news;

import android.view.View;

import org.json.JSONObject;

public class NewsItem {
    private String contentUrl;
    private int id;
    private String name;
    private String thumbUrl;
    private String time;
    private String title;
    private View view; // 如果是广告ITEM, 则view对象为广告的视图对象

    public View getView() {
        return view;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Only id, title and time are printed, so items that differ in other fields can print
        // alike.
        return "id=" + id + ",title:" + title + ",time:" + time;
    }

    /**
     * Returns null only when the text cannot be parsed as a JSON object; the thumbnail path is
     * read from the key "thumUrl".
     */
    public static NewsItem fromJson(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            NewsItem newsItem = new NewsItem();
            newsItem.setContentUrl(jobj.optString("contentUrl"));
            newsItem.setId(jobj.optInt("id"));
            newsItem.setName(jobj.optString("name"));
            newsItem.setThumbUrl(jobj.optString("thumUrl"));
            newsItem.setTime(jobj.optString("time"));
            newsItem.setTitle(jobj.optString("title"));
            return newsItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
