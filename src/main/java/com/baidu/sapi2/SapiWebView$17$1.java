/*
 * Result for the image pick in SapiWebView$17; the Base64 image string goes to the view's aJ
 * confirm call, or is dropped when aJ is null.
 */
package com.baidu.sapi2;

class SapiWebView$17$1 extends SapiWebView.PickPhotoResult {
   final SapiWebView$17 interpreter;

   SapiWebView$17$1(SapiWebView$17 interpreter) {
      interpreter.sapiWebView.super();
      this.interpreter = interpreter;
   }

   @Override
   public void setImageData(String base64String) {
      if(this.interpreter.sapiWebView.aJ != null) {
         this.interpreter.sapiWebView.aJ.confirm(base64String);
      }

   }
}
