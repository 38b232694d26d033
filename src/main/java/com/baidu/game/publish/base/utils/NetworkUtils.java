/*
 * Checks connectivity and opens HTTP connections with the SDK's fixed timeouts and input/output
 * flags.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Requires a connected network, not one still connecting; a missing ConnectivityManager or
        // no active network gives false.
        return info != null && info.isConnected();
    }

    /**
     * A connection ready for a POST body; the caller sets the method and writes the body.
     */
    public static HttpURLConnection openConnection(Context context, URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Allows 15 s to connect and 30 s for each read; going past either makes the caller's I/O
        // throw SocketTimeoutException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // The cache is off, so each request goes to the server.
        connection.setUseCaches(false);
        return connection;
    }
}
