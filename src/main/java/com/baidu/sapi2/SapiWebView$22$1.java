/*
 * Result for the biometrics request made in SapiWebView$22; the identify token it receives goes to
 * aJ's confirm call, or is dropped when aJ is null.
 */
package com.baidu.sapi2;

class SapiWebView$22$1 extends SapiWebView.BiometricsIdentifyResult {
   final SapiWebView$22 interpreter;

   SapiWebView$22$1(SapiWebView$22 interpreter) {
      interpreter.sapiWebView.super();
      this.interpreter = interpreter;
   }

   @Override
   public void setIdentifyToken(String identifyToken) {
      if(this.interpreter.sapiWebView.aJ != null) {
         this.interpreter.sapiWebView.aJ.confirm(identifyToken);
      }

   }
}
