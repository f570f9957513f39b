/*
 * Turns the background-timeout alarm into a MSG_SESSION_END message on
 * BaseActivity.messageHandler, which ends the usage session and reports its times.
 */
package com.baidu.vrbrowser2d.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

public class AlarmReceiver extends BroadcastReceiver{
    public static String alarmAction = "AlarmActionOfAppToBackgroundOfMainProcess";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts carrying the action that BaseActivity.onPause sets on its alarm intent
        // are handled.
        if(intent.getAction().equals(alarmAction)) {
            Message msg = new Message();
            msg.what = BaseActivity.MSG_SESSION_END;
            BaseActivity.messageHandler.sendMessage(msg);
        }
    }
}
