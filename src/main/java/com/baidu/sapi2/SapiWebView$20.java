/*
 * Starts a WeChat login for the page. If isWXAppInstalled reports no app, it answers a JSON string
 * with error -404 and a message and starts nothing. Otherwise it stores the first parameter in aM.
 * When aa is set, it also sends aa a Message whose what is SocialType.WEIXIN's type and whose obj
 * is that value; this branch answers null.
 */
package com.baidu.sapi2;

import android.os.Message;

import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.enums.SocialType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

class SapiWebView$20 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$20(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      // The API object is created on each call from the configured wxAppID.
      IWXAPI wxApi = WXAPIFactory.createWXAPI(this.sapiWebView.getContext(), this.sapiWebView.I.wxAppID);
      boolean installed = wxApi.isWXAppInstalled();
      JSONObject jsonObject;
      String answer;
      if(!installed) {
         jsonObject = new JSONObject();

         try {
            jsonObject.put("error", -404);
            jsonObject.put("errmsg", "微信未安装");
         } catch (JSONException e) {
            L.e(e);
         }

         answer = jsonObject.toString();
      } else {
         this.sapiWebView.aM = (String)command.getActionParams().get(0);
         if(this.sapiWebView.aa != null) {
            Message message = new Message();
            message.what = SocialType.WEIXIN.getType();
            message.obj = this.sapiWebView.aM;
            this.sapiWebView.aa.sendMessage(message);
         }

         answer = null;
      }

      return answer;
   }
}
