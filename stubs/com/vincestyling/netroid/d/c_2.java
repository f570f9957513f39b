// Stand-in for Netroid's BasicNetwork (com.vincestyling.netroid, not served): runs a request
// through the HttpStack and returns the body; a status of 300 or above is an error.
package com.vincestyling.netroid.d;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.c.b_2;
import com.vincestyling.netroid.i_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Fails at once on any I/O error or status of 300 or more, where BasicNetwork retries under the
 * request's retry policy and answers a 304 from the cached entry.
 */
public class c_2 implements i_2 {
    private final b_2 stack;
    private final String charset;

    public c_2(b_2 stack, String charset) {
        this.stack = stack;
        this.charset = charset;
    }

    @Override
    public byte[] a(Request<?> request) throws NetroidError {
        HttpURLConnection conn = null;
        try {
            conn = stack.a(request);
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new NetroidError("HTTP " + code + " " + request.getUrl());
            }
            return readAll(conn.getInputStream());
        } catch (IOException e) {
            throw new NetroidError(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public String b() {
        return charset;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
