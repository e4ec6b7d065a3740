/*
 * Form-posts name/value pairs to paths under the stamp server's base URL and returns the response
 * body. The two order-history calls pass their arguments to post and hand its result straight to
 * the callback on the calling thread. isOnline reports whether an active network is connected.
 */
package com.waldget.stamp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lib.app.core.common.MainURL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls to the stamp server. Each call posts a form to BASE_URL + "api/..." and hands the
 * server's answer to the ResultInterface. The calls block, so they run off the UI thread.
 */
public class ServerUtil {
    public interface ResultInterface {
        /**
         * Runs on the thread that made the request and receives the whole body.
         */
        void callbackResult(String result);
    }

    public static void registerOrderHistory(ResultInterface callback, String appKey, String memberId, String orderId,
                                            String timestamp, String price) throws IOException {
        // A null argument, such as a missing price, drops that field from the form.
        callback.callbackResult(post("api/order_history.php", "pid", appKey, "mid", memberId, "order_id", orderId,
                "order_time", timestamp, "price", price));
    }

    public static void registerOrderAddrHistory(ResultInterface callback, String appKey, String memberId, String orderId,
                                                String timestamp, String price, String roadAddressExtra, String roadAddress,
                                                String addressDetail, String shipmentAddress) throws IOException {
        // Same endpoint as registerOrderHistory, plus address fields; note that roadAddressExtra
        // comes before roadAddress among the parameters but after it in the form.
        callback.callbackResult(post("api/order_history.php", "pid", appKey, "mid", memberId, "order_id", orderId,
                "order_time", timestamp, "price", price, "road_address", roadAddress, "road_address_extra", roadAddressExtra,
                "address_detail", addressDetail, "shipment_address", shipmentAddress));
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /** Posts the name/value pairs as a form; a null value is left out. Returns the answer's body. */
    public static String post(String path, String... nameValues) throws IOException {
        StringBuilder form = new StringBuilder();
        // Reads pairs two at a time, and a trailing name with no value is ignored; for example
        // ("a","1","b",null,"c") gives a=1.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (nameValues[i + 1] == null) {
                continue;
            }
            // The separator is written only before a pair that follows another written pair, so a
            // skipped value never leaves a stray '&'. Values are encoded, but names are written as
            // given.
            form.append(form.length() == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        // The path is appended to BASE_URL with no slash added, so BASE_URL has to end with one.
        HttpURLConnection connection = (HttpURLConnection) new URL(MainURL.BASE_URL + path).openConnection();
        try {
            // Enabling output makes HttpURLConnection send a POST instead of a GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, becomes an IOException, and
            // the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("stamp server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads to the end of the stream and decodes only at the end, so a multibyte character
            // split across two reads stays intact; the whole body is held in memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs after success and after any exception, releasing the connection.
            connection.disconnect();
        }
    }
}
