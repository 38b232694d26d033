package com.evtalix.connector.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class NetworkUtil {
    /**
     * Returns the body of a 200 answer as UTF-8 text, or null on any other answer or failure.
     */
    public static String sendGetRequest(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // Each limit is 10 s. The read timeout applies to each blocking read, not to the whole
            // body.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200, including other 2xx such as 204, returns null without
            // reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the null returns and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
