// Stand-in for Netroid's HurlStack (com.vincestyling.netroid, not served): HttpURLConnection with
// the given user agent and, for https, the given socket factory (null = the JVM's default).
package com.vincestyling.netroid.c;

import com.vincestyling.netroid.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Timeouts are fixed at 15 seconds here, where HurlStack takes them from the request's retry
 * policy, and any method other than POST goes out as GET.
 */
public class c_2 implements b_2 {
    private final String userAgent;
    private final SSLSocketFactory sslSocketFactory;

    public c_2(String userAgent, SSLSocketFactory sslSocketFactory) {
        this.userAgent = userAgent;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public HttpURLConnection a(Request<?> request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        if (sslSocketFactory != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
        }
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setUseCaches(false);
        conn.setRequestProperty("User-Agent", userAgent);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        if (request.getMethod() == Request.POST) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", request.getBodyContentType());
            try (OutputStream out = conn.getOutputStream()) {
                if (body != null) {
                    out.write(body);
                }
            }
        }
        return conn;
    }
}
