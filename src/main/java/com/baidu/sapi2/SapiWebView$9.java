/*
 * Calls handleFastReg() on O when O is set; otherwise it calls the view's own loadFastReg().
 * Answers null either way.
 */
package com.baidu.sapi2;

class SapiWebView$9 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$9(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      if(this.sapiWebView.O != null) {
         this.sapiWebView.O.handleFastReg();
      } else {
         this.sapiWebView.loadFastReg();
      }

      return null;
   }
}
