/*
 * Calls onBdussChange() on am when am is set; otherwise it falls back to the view's own l().
 * Answers null in both cases.
 */
package com.baidu.sapi2;

class SapiWebView$18 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$18(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      if(this.sapiWebView.am != null) {
         this.sapiWebView.am.onBdussChange();
      } else {
         this.sapiWebView.l();
      }

      return null;
   }
}
