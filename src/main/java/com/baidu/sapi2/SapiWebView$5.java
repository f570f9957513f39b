/*
 * Calls handleOtherLogin() on W when W is set, and otherwise does nothing; the page gets null in
 * both cases.
 */
package com.baidu.sapi2;

class SapiWebView$5 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$5(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      if(this.sapiWebView.W != null) {
         this.sapiWebView.W.handleOtherLogin();
      }

      return null;
   }
}
