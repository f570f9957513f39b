/*
 * Reads the first command parameter as the new title and passes it to ai.onTitleChange when ai is
 * set; the page gets null.
 */
package com.baidu.sapi2;

class SapiWebView$21 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$21(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      String title = (String)command.getActionParams().get(0);
      if(this.sapiWebView.ai != null) {
         this.sapiWebView.ai.onTitleChange(title);
      }

      return null;
   }
}
