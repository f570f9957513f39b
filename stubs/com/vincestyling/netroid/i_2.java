// Stand-in for Netroid's Network interface (com.vincestyling.netroid, not served): performs a
// request and returns the response body.
package com.vincestyling.netroid;

public interface i_2 {
    byte[] a(Request<?> request) throws NetroidError;

    /** Charset used to decode text bodies */
    String b();
}
