/*
 * Fetches one order's JSON over HTTP off the main thread and reports the outcome back on the main
 * thread through a three-way callback. findOne builds the URL, and a worker thread reads and
 * parses the body into a success flag, data and message. The chosen callback then runs through a
 * Handler bound to the main Looper. The singleton is created lazily under a lock.
 */
package com.taltanix.daijia.consumer.xiaokav4.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Api {

    private static Api instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }

    //GET urlHost + "orderId=" + orderId 于后台线程, 回调于主线程
    public void findOne(String urlHost, long orderId, final ApiCallbackJson1 callback) {
        // urlHost is used as given, so it must already end in a separator; for example a host
        // ending in "find?" with orderId 7 gives "find?orderId=7".
        final String url = urlHost + "orderId=" + orderId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                        final JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        // A missing success field counts as failure, so doError runs.
                        final boolean success = json.has("success") && json.get("success").getAsBoolean();
                        final JsonElement data = json.get("data");
                        // message stays null when the field is absent, so doError may receive
                        // null.
                        final String message = json.has("message") ? json.get("message").getAsString() : null;
                        answer = new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    callback.doSuccess(data);
                                } else {
                                    callback.doError(message);
                                }
                            }
                        };
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.connErr();
                        }
                    };
                }
                // answer is set on every path, so exactly one callback is posted per call, and it
                // runs on the main thread where it may touch views.
                handler.post(answer);
            }
        }).start();
    }
}
