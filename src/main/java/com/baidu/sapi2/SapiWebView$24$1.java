/*
 * Result for the biometrics request made in SapiWebView$24; the identify token goes to aJ's
 * confirm call, or is dropped when aJ is null.
 */
package com.baidu.sapi2;

class SapiWebView$24$1 extends SapiWebView.BiometricsIdentifyResult {
   final SapiWebView$24 interpreter;

   SapiWebView$24$1(SapiWebView$24 interpreter) {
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
