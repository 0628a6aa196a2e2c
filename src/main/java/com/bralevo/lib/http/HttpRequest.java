/*
 * Turns a map of form fields into a URL-encoded POST to the server base address plus a path, then
 * parses the JSON answer as an HttpResult of the requested class. post runs send in a thread-pool
 * AsyncTask and hands either the parsed result or a built errcode -1 result to the listener. The
 * single instance holds no state, so requests may overlap.
 */
package com.bralevo.lib.http;

import android.os.AsyncTask;

import com.bralevo.App;
import com.bralevo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * Posts form fields to the server whose base address is R.string.server_url.
 */
public class HttpRequest {
    private static HttpRequest single;

    public static synchronized HttpRequest getSingle() {
        if (single == null) {
            single = new HttpRequest();
        }
        return single;
    }

    /**
     * Sends in the background, then calls listener on the main thread. A failure comes as errcode
     * -1 with its message.
     */
    public <T> void post(final String path, final Map<String, String> params, final Class<T> dataClass,
            final HttpCallBackListener<T> listener) {
        // Runs on THREAD_POOL_EXECUTOR rather than the default serial executor, so one slow
        // request does not hold back the others.
        new AsyncTask<Void, Void, HttpResult<T>>() {
            @Override
            protected HttpResult<T> doInBackground(Void... voids) {
                try {
                    // getParameterized builds the type HttpResult<dataClass>, so Gson fills data
                    // as that class instead of a generic map.
                    return new Gson().fromJson(send(path, params),
                            TypeToken.getParameterized(HttpResult.class, dataClass).getType());
                } catch (Exception e) {
                    // Any exception, such as a parse error or an empty reply, becomes this result,
                    // so the listener still hears of the failure.
                    HttpResult<T> result = new HttpResult<T>();
                    result.errcode = -1;
                    result.errmsg = "网络请求失败：" + e.getMessage();
                    return result;
                }
            }

            @Override
            protected void onPostExecute(HttpResult<T> result) {
                listener.onBack(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String send(String path, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // For example, username 138 and password "a b" give username=138&password=a+b. The
            // pairs come in the map's iteration order.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(
                App.instance.getString(R.string.server_url) + path).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes next() return the whole body at once. An empty body throws, which
        // post reports as errcode -1.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
