/*
 * When ao is set, calls its onSuccess() and then c_2.a with code 11006 and the PHASE.SUCCESS value
 * from IEventCenterService.EventResult. With ao null nothing happens; answers null either way.
 */
package com.baidu.sapi2;

import com.baidu.sapi2.passhost.pluginsdk.service.IEventCenterService;

class SapiWebView$26 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$26(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      if(this.sapiWebView.ao != null) {
         this.sapiWebView.ao.onSuccess();
         com.baidu.sapi2.passhost.a.c_2.a(11006, new Object[]{IEventCenterService.EventResult.PHASE.SUCCESS});
      }

      return null;
   }
}
