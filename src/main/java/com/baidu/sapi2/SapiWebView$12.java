/*
 * Hands the view's aG field to the static access$9900 helper on SapiWebView and gives the page a
 * null answer.
 */
package com.baidu.sapi2;

class SapiWebView$12 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$12(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      SapiWebView.access$9900(this.sapiWebView, this.sapiWebView.aG);
      return null;
   }
}
