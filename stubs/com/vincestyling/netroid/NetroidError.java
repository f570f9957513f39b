// Stand-in for Netroid's NetroidError (com.vincestyling.netroid, not served): the error a request
// or download reports.
package com.vincestyling.netroid;

public class NetroidError extends Exception {
    public NetroidError(String message) {
        super(message);
    }

    public NetroidError(Throwable cause) {
        super(cause.toString(), cause);
    }
}
