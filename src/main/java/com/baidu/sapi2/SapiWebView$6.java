/*
 * Reads the first command parameter as a phone number and passes it to ag.onPhoneNumberExist when
 * ag is set. The parameter is read even when ag is null; answers null.
 */
package com.baidu.sapi2;

class SapiWebView$6 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$6(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      String phoneNumber = (String)command.getActionParams().get(0);
      if(this.sapiWebView.ag != null) {
         this.sapiWebView.ag.onPhoneNumberExist(phoneNumber);
      }

      return null;
   }
}
