/*
 * Reads the biometrics type, a name and an ID card number from the first three parameters, and an
 * optional fourth record-video flag. It passes them to aj.onBiometricsIdentify with a
 * SapiWebView$23$1 for the token.
 */
package com.baidu.sapi2;

class SapiWebView$23 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$23(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      int bioType = Integer.parseInt((String)command.getActionParams().get(0));
      String name = (String)command.getActionParams().get(1);
      String idCardNum = (String)command.getActionParams().get(2);
      int recordVideo = 0;
      // The flag is read only when a fourth parameter exists; with exactly three parameters it
      // stays 0.
      if(command.getActionParams().size() > 3) {
         recordVideo = Integer.parseInt((String)command.getActionParams().get(3));
      }

      if(this.sapiWebView.aj != null) {
         this.sapiWebView.aj.onBiometricsIdentify(bioType, recordVideo, name, idCardNum, new SapiWebView$23$1(this));
      }

      return null;
   }
}
