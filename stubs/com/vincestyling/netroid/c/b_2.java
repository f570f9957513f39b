// Stand-in for Netroid's HttpStack (com.vincestyling.netroid, not served): opens the connection
// for a request and sends its body.
package com.vincestyling.netroid.c;

import com.vincestyling.netroid.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface b_2 {
    HttpURLConnection a(Request<?> request) throws IOException;
}
