/*
 * Hands the view's aI field to the static access$10000 helper before calling the view's finish(),
 * and answers null.
 */
package com.baidu.sapi2;

class SapiWebView$7 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$7(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      SapiWebView.access$10000(this.sapiWebView, this.sapiWebView.aI);
      this.sapiWebView.finish();
      return null;
   }
}
