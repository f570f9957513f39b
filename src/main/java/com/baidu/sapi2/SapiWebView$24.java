/*
 * Reads the biometrics type and an auth token from the first two parameters, and an optional third
 * record-video flag. It calls aj.onBiometricsIdentify with them and a SapiWebView$24$1 for the
 * token.
 */
package com.baidu.sapi2;

class SapiWebView$24 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$24(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      int bioType = Integer.parseInt((String)command.getActionParams().get(0));
      String authToken = (String)command.getActionParams().get(1);
      int recordVideo = 0;
      // With only two parameters the flag stays 0; "1" as a third parameter sets it to 1.
      if(command.getActionParams().size() > 2) {
         recordVideo = Integer.parseInt((String)command.getActionParams().get(2));
      }

      if(this.sapiWebView.aj != null) {
         this.sapiWebView.aj.onBiometricsIdentify(bioType, recordVideo, authToken, new SapiWebView$24$1(this));
      }

      return null;
   }
}
