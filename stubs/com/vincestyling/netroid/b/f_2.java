// Stand-in for Netroid's StringRequest (com.vincestyling.netroid, not served): GET, body as text.
package com.vincestyling.netroid.b;

import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.g_2;

public class f_2 extends Request<String> {
    public f_2(String url, g_2<String> listener) {
        super(GET, url, listener);
    }

    @Override
    protected String parse(byte[] data, String charset) throws Exception {
        return new String(data, charset);
    }
}
