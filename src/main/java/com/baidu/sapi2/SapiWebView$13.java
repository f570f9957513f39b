/*
 * Answers the page with a phone number, trying two sources in order and checking each with
 * SapiUtils.isValidPhoneNumber: the configured preset number first, then the value from j().
 */
package com.baidu.sapi2;

import com.baidu.sapi2.utils.SapiUtils;

class SapiWebView$13 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$13(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      String phoneNumber;
      if(SapiUtils.isValidPhoneNumber(this.sapiWebView.I.presetPhoneNumber)) {
         phoneNumber = this.sapiWebView.I.presetPhoneNumber;
      } else {
         phoneNumber = this.sapiWebView.j();
         if(!SapiUtils.isValidPhoneNumber(phoneNumber)) {
            // When neither source is valid, the page gets an empty string rather than the invalid
            // value or null.
            phoneNumber = "";
         }
      }

      return phoneNumber;
   }
}
