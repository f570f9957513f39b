/*
 * Asks ad to pick an image of the type named by the first parameter, passing a SapiWebView$17$1
 * that returns the image through aJ; answers null.
 */
package com.baidu.sapi2;

import com.baidu.sapi2.utils.L;

class SapiWebView$17 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$17(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      int pickImageType = 0;

      // Any failure here, such as a non-numeric or missing parameter, is caught and leaves the
      // type at 0.
      try {
         pickImageType = Integer.parseInt((String)command.getActionParams().get(0));
      } catch (Exception e) {
         L.e(e);
      }

      this.sapiWebView.ad.onPickImage(pickImageType, new SapiWebView$17$1(this));
      return null;
   }
}
