/*
 * When ab is set, puts the first two command parameters into a LoadExternalWebViewResult as its
 * default title and external URL, and passes it to ab.loadExternalWebview; answers null.
 */
package com.baidu.sapi2;

class SapiWebView$16 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$16(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      if(this.sapiWebView.ab != null) {
         SapiWebView.LoadExternalWebViewResult result = new SapiWebView.LoadExternalWebViewResult();
         result.defaultTitle = (String)command.getActionParams().get(0);
         result.externalUrl = (String)command.getActionParams().get(1);
         this.sapiWebView.ab.loadExternalWebview(result);
      }

      return null;
   }
}
