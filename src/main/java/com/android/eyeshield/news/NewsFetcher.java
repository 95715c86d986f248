/*
 * Fetches one page of the news feed as raw text: fetchNews builds the request address, sends an
 * empty POST, reads the whole response into a ByteArrayBuffer and returns it as a String. The
 * connection, stream and buffer are released in the finally block however the method ends, and any
 * exception yields an empty string instead of propagating to the caller.
 */
package com.android.eyeshield.news;

import com.android.eyeshield.news.buffer.ByteArrayBuffer;
import com.android.eyeshield.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NewsFetcher {
    /**
     * 新闻服务地址
     */
    public static final String NEWS_URL = "https://www.newsfeed.example/pay-service/wxapp/getReadInfo?";
    /**
     * 读取网络数据缓冲区大小
     */
    private static final int BUFFER_SIZE = 1024;

    public static String fetchNews(int pageIndex, int lastId) {
        // The query is appended to the string AppUtils.serverUrl returns for NEWS_URL, which ends
        // in "?"; for pageIndex 2 and lastId 57 the tail is "pageIndex=2&lastID=57".
        String urlText = AppUtils.serverUrl(NEWS_URL) + "pageIndex=" + pageIndex + "&lastID=" + lastId;
        String result = "";
        ByteArrayBuffer baf = null;
        BufferedInputStream bis = null;
        HttpURLConnection connection = null;
        try {

            byte[] emptyBody = "".getBytes("utf-8");
            URL url = new URL(urlText);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("contentType", "utf-8");
            // The empty body is written and the stream closed before getInputStream is called, so
            // the request goes out as a POST with zero body bytes.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(emptyBody);
            wr.flush();
            wr.close();

            bis = new BufferedInputStream(connection.getInputStream());

            baf = new ByteArrayBuffer(BUFFER_SIZE);
            int current = 0;
            // The response is copied one byte at a time until read returns -1 at end of stream.
            while ((current = bis.read()) != -1) {
                baf.append(current);
            }

            if (baf.length() > 0) {
                // Decoding uses the platform default charset; an empty response leaves result as
                // "".
                result = new String(baf.toByteArray());
            }

            // The finally block still runs before this value reaches the caller, so the connection
            // is disconnected and the buffer cleared first.
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (baf != null) {
                baf.clear();
            }
        }
        return result;
    }
}
