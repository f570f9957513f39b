/*
 * Tells al about an account switch. When there is at least one parameter, it builds a Result with
 * that user name and uses reflection to pick an overload. The no-argument onAccountSwitch() is
 * used when there are no parameters, when the lookup fails, or when the Result overload is not
 * overridden.
 */
package com.baidu.sapi2;

import com.baidu.sapi2.utils.L;

import java.lang.reflect.Method;
import java.util.List;

class SapiWebView$19 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$19(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      if(this.sapiWebView.al != null) {
         List<String> params = command.getActionParams();
         if(params != null && params.size() > 0) {
            SapiWebView.SwitchAccountCallback.Result result = new SapiWebView.SwitchAccountCallback.Result();
            result.userName = params.get(0);

            try {
               // only use the Result overload when the callback overrides it
               Class<SapiWebView.SwitchAccountCallback> callbackClass = SapiWebView.SwitchAccountCallback.class;
               Method method = this.sapiWebView.al.getClass().getMethod("onAccountSwitch", new Class[]{SapiWebView.SwitchAccountCallback.Result.class});
               // getMethod returns the most specific public declaration, so its declaring class
               // equals SwitchAccountCallback only when no subclass overrides it.
               if(!callbackClass.equals(method.getDeclaringClass())) {
                  this.sapiWebView.al.onAccountSwitch(result);
                  return null;
               }
            } catch (NoSuchMethodException e) {
               // After a failed lookup, control falls through to the no-argument call below.
               L.e(e);
            }
         }

         this.sapiWebView.al.onAccountSwitch();
      }

      return null;
   }
}
