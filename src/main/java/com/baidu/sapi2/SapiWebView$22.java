/*
 * Reads the biometrics type from the first parameter and an optional record-video flag from the
 * second. It then calls aj.onBiometricsIdentify with a SapiWebView$22$1 that sends the token back
 * through aJ.
 */
package com.baidu.sapi2;

class SapiWebView$22 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$22(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      int bioType = Integer.parseInt((String)command.getActionParams().get(0));
      int recordVideo = 0;
      // The flag defaults to 0: parameters ["1"] give recordVideo 0, and ["1","1"] give 1.
      if(command.getActionParams().size() > 1) {
         recordVideo = Integer.parseInt((String)command.getActionParams().get(1));
      }

      if(this.sapiWebView.aj != null) {
         this.sapiWebView.aj.onBiometricsIdentify(bioType, recordVideo, new SapiWebView$22$1(this));
      }

      return null;
   }
}
