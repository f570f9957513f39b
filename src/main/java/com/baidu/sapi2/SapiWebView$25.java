/*
 * Parses the first parameter as an int into the view's aN field, then passes it to
 * an.onLeftBtnVisible when an is set. aN is updated even when an is null.
 */
package com.baidu.sapi2;

class SapiWebView$25 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$25(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      this.sapiWebView.aN = Integer.parseInt((String)command.getActionParams().get(0));
      if(this.sapiWebView.an != null) {
         this.sapiWebView.an.onLeftBtnVisible(this.sapiWebView.aN);
      }

      return null;
   }
}
