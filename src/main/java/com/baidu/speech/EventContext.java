package com.baidu.speech;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The context the speech modules share, with their file, audio, JSON and HTTP helpers.
 */
public class EventContext extends ContextWrapper {
    private static final int TIMEOUT = 8000;

    public EventContext(Context base) {
        super(base);
    }

    /**
     * Reads JSON from "asset:///name", "file:///path" or a plain path, as text or as base64 of
     * the text. With ignoreError a failure gives null; otherwise it throws.
     */
    public JSONObject loadJsonFromUri(String uri, boolean ignoreError, boolean asBase64) throws Exception {
        try {
            if (TextUtils.isEmpty(uri)) {
                throw new IOException("no uri");
            }
            InputStream in;
            if (uri.startsWith("asset:///")) {
                in = getAssets().open(uri.substring("asset:///".length()));
            } else {
                in = new FileInputStream(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
            }
            String text = new String(readAll(in), "UTF-8");
            if (asBase64) {
                text = new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
            }
            return new JSONObject(text);
        } catch (Exception e) {
            if (ignoreError) {
                return null;
            }
            throw e;
        }
    }

    /**
     * Root mean square of the 16-bit little-endian samples in the first length bytes.
     */
    public float computePower(byte[] data, int length) {
        int count = length / 2;
        if (data == null || count == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            short sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sum += sample * sample;
        }
        return (float) Math.sqrt(sum / count);
    }

    public String join(List<String> items, String separator) {
        return TextUtils.join(separator, items);
    }

    /**
     * Depth-first search for the first value stored under key in nested objects and arrays;
     * null when there is none.
     */
    public Object searchItemFromJson(Object json, String key) {
        if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;
            if (obj.has(key)) {
                return obj.opt(key);
            }
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                Object found = searchItemFromJson(obj.opt(keys.next()), key);
                if (found != null) {
                    return found;
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                Object found = searchItemFromJson(array.opt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * POSTs data (or GETs when post is false) with the given headers and returns the body as
     * text. A status other than 200 throws.
     */
    public String httpRequest(String url, Map<String, String> headers, byte[] data, boolean post) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                OutputStream out = con.getOutputStream();
                out.write(data == null ? new byte[0] : data);
                out.close();
            }
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + code + " from " + url);
            }
            return new String(readAll(con.getInputStream()), "UTF-8");
        } finally {
            con.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
