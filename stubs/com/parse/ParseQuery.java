// A stand-in for the Parse Android SDK (com.parse), called members only. getFirstInBackground
// asks the server set by Parse.initialize over its REST API,
//   GET <server>classes/<className>?where=<json>&keys=<a,b>&limit=1
//   headers X-Parse-Application-Id, X-Parse-Client-Key; answer {"results":[{...}]}
// on a background thread, and calls back on the main thread. Every failure (no row, no server,
// an error answer, bad JSON) reaches the callback as a ParseException with a null object.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseQuery<T extends ParseObject> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ParseQuery");
        t.setDaemon(true);
        return t;
    });

    private final String className;
    private final JSONObject where = new JSONObject();
    private String keys;

    private ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<>(className);
    }

    public ParseQuery<T> selectKeys(Collection<String> keys) {
        this.keys = String.join(",", keys);
        return this;
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        try {
            where.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void getFirstInBackground(GetCallback<T> callback) {
        Parse.Configuration config = Parse.configuration;
        if (config == null || config.server == null) {
            throw new IllegalStateException("Parse.initialize() was not called");
        }
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            T object = null;
            ParseException error = null;
            try {
                object = getFirst(config);
            } catch (ParseException e) {
                error = e;
            }
            T o = object;
            ParseException e = error;
            main.post(() -> callback.done(o, e));
        });
    }

    @SuppressWarnings("unchecked")
    private T getFirst(Parse.Configuration config) throws ParseException {
        String body;
        int status;
        try {
            StringBuilder url = new StringBuilder(config.server).append("classes/")
                    .append(URLEncoder.encode(className, "UTF-8"))
                    .append("?where=").append(URLEncoder.encode(where.toString(), "UTF-8"));
            if (keys != null) {
                url.append("&keys=").append(URLEncoder.encode(keys, "UTF-8"));
            }
            url.append("&limit=1");
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("X-Parse-Application-Id", config.applicationId);
            if (config.clientKey != null) {
                c.setRequestProperty("X-Parse-Client-Key", config.clientKey);
            }
            try {
                status = c.getResponseCode();
                InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                body = in == null ? "" : read(in);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new ParseException(ParseException.CONNECTION_FAILED, "i/o failure: " + e, e);
        }
        try {
            JSONObject answer = new JSONObject(body);
            if (status >= 400 || !answer.has("results")) {
                throw new ParseException(answer.optInt("code", ParseException.OTHER_CAUSE),
                        answer.optString("error", "HTTP " + status));
            }
            JSONArray results = answer.getJSONArray("results");
            if (results.length() == 0) {
                throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
            }
            return (T) new ParseObject(results.getJSONObject(0));
        } catch (JSONException e) {
            throw new ParseException(ParseException.INVALID_JSON, "bad json response: HTTP " + status, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
