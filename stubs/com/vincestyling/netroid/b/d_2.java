// Stand-in for Netroid's JsonObjectRequest (com.vincestyling.netroid, not served): GET without a
// body, POST with the JSON body; the answer is parsed as a JSON object.
package com.vincestyling.netroid.b;

import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.g_2;

import org.json.JSONObject;

public class d_2 extends Request<JSONObject> {
    private final JSONObject body;

    public d_2(String url, JSONObject body, g_2<JSONObject> listener) {
        this(body == null ? GET : POST, url, body, listener);
    }

    /** Given method; a GET sends no body */
    public d_2(int method, String url, JSONObject body, g_2<JSONObject> listener) {
        super(method, url, listener);
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected JSONObject parse(byte[] data, String charset) throws Exception {
        return new JSONObject(new String(data, charset));
    }
}
