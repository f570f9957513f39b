package org.xwalk.core;

/**
 * Stand-in for Crosswalk's (not served) XWalkJavascriptResult: the answer to a page's
 * alert/confirm/prompt dialog.
 */
public interface XWalkJavascriptResult {
    void confirm();

    void confirmWithResult(String promptResult);

    void cancel();
}
