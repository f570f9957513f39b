/*
 * Calls onForgetPwd() on the view's K field when it is set, and answers the page "1" if that call
 * returned true, or "0" if it returned false or K is null.
 */
package com.baidu.sapi2;

class SapiWebView$10 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$10(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      boolean handled = false;
      if(this.sapiWebView.K != null) {
         handled = this.sapiWebView.K.onForgetPwd();
      }

      String answer;
      if(handled) {
         answer = "1";
      } else {
         answer = "0";
      }

      return answer;
   }
}
