/*
 * Reads the BDUSS cookie value through SapiUtils and offers it to ak.onCoverBduss. The
 * SapiWebView$27$1 callback sends the reply on to access$9700 and then reloads. Does nothing
 * further when ak is null.
 */
package com.baidu.sapi2;

import com.baidu.sapi2.utils.SapiUtils;

class SapiWebView$27 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$27(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      String bduss = SapiUtils.getCookieBduss();
      if(this.sapiWebView.ak != null) {
         this.sapiWebView.ak.onCoverBduss(bduss, new SapiWebView$27$1(this));
      }

      return null;
   }
}
