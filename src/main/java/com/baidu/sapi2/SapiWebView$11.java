/*
 * Passes the view's az object to the static access$9800 helper, copies the first two command
 * parameters into az's a and b fields, then posts aA on az to run after a delay; answers null.
 */
package com.baidu.sapi2;

class SapiWebView$11 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$11(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      SapiWebView.access$9800(this.sapiWebView, this.sapiWebView.az);
      this.sapiWebView.az.a = (String)command.getActionParams().get(0);
      this.sapiWebView.az.b = (String)command.getActionParams().get(1);
      // The delay is in milliseconds, so 15000 means 15 seconds.
      this.sapiWebView.az.postDelayed(this.sapiWebView.aA, 15000L);
      return null;
   }
}
