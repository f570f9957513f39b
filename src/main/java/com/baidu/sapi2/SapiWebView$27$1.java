/*
 * Callback for onCoverBduss in SapiWebView$27; it passes the returned value and the view's context
 * to the static access$9700 helper, then reloads the view.
 */
package com.baidu.sapi2;

class SapiWebView$27$1 extends SapiWebView.CoverWebBdussResult {
   final SapiWebView$27 interpreter;

   SapiWebView$27$1(SapiWebView$27 interpreter) {
      interpreter.sapiWebView.super();
      this.interpreter = interpreter;
   }

   @Override
   public void setWebBduss(String nativeBduss) {
      SapiWebView.access$9700(this.interpreter.sapiWebView, this.interpreter.sapiWebView.getContext(), nativeBduss);
      this.interpreter.sapiWebView.reload();
   }
}
