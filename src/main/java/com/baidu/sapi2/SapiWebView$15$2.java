/*
 * Cancel listener for the picker opened by SapiWebView$15; on cancel it calls confirm("") on the
 * view's aJ field, so a dismissed picker answers an empty string.
 */
package com.baidu.sapi2;

import android.content.DialogInterface;

class SapiWebView$15$2 implements DialogInterface.OnCancelListener {
   final SapiWebView$15 interpreter;

   SapiWebView$15$2(SapiWebView$15 interpreter) {
      this.interpreter = interpreter;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.interpreter.sapiWebView.aJ.confirm("");
   }
}
