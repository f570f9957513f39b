/*
 * Posts a JSON body to a fixed URL on a background thread and turns the reply into a
 * ResultCallback call on the main thread. requestResource returns the body text only for HTTP 200,
 * and null on any other status or an I/O error. parseResponse then treats null, unparsable JSON or
 * a non-ok envelope as failure.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.model.ObjectResponse;
import com.baidu.vrbrowser.common.bean.ShareResourceBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareResDecodeTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "ShareResDecodeTask";

    private final String url;
    /**
     * Raw type, so onSuccess receives the parsed data unchecked; when it is null, results are
     * dropped.
     */
    private final ResultCallback callback;

    public ShareResDecodeTask(String url, ResultCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {

        // params[0] is the request body; only the first argument is sent.
        return requestResource(params);
    }

    protected String requestResource(String... params) {

        String responseData = null;
        HttpURLConnection conn = null;
        try {
            URL serverUrl = new URL(url);
            conn = (HttpURLConnection) serverUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setUseCaches(false);

            // The body must be written and closed before getResponseCode, which sends the request
            // and reads the status.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // The body is sent as UTF-8 bytes.
            dos.write(params[0].getBytes("UTF-8"));
            dos.flush();
            dos.close();

            final int responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies the reply in 4096-byte chunks until read returns -1.
                byte[] data = new byte[4096];
                int readLen;
                while (-1 != (readLen = in.read(data))) {
                    out.write(data, 0, readLen);
                }
                in.close();

                // data成为json字符串对象：
                responseData = out.toString();
            } else {
                Logger2.error(TAG, String.format("http rsp code = %d", responseCode));

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Disconnects on every path, including after an IOException.
                conn.disconnect();
            }
        }
        // Null whenever the status was not 200 or an IOException occurred.
        return responseData;
    }

    @Override
    protected void onPostExecute(String response) {
        parseResponse(response);
    }

    protected void parseResponse(String response) {
        super.onPostExecute(response);
        if (callback != null) {
            Logger2.debug(TAG, "onPostExecute: " + response);
            // parse
            Gson gson = new Gson();
            ObjectResponse<?> apiBean = null;
            try {
                // Gson returns null for a null string, so a failed request also ends in onFailure.
                apiBean = gson.fromJson(response, new TypeToken<ObjectResponse<ShareResourceBean>>() {}.getType());
            } catch (JsonParseException e) {
                Logger2.error(TAG, "parse response failed");
            }
            // Success needs code 0 and a message of exactly "ok"; the data may still be null,
            // which the presenter treats as failure.
            if (apiBean != null && apiBean.getCode() == 0 && apiBean.getMessage().equals("ok")) {
                callback.onSuccess(apiBean.getData());
            } else {
                callback.onFailure();
            }
        }
    }
}
