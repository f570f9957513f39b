/*
 * Turns battery broadcasts into BatteryLevelEvents on the default EventBus, with the charge as a
 * whole percentage.
 */
package com.baidu.vrbrowser.utils.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.baidu.vrbrowser.utils.d.BatteryLevelEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 电量变化时发出 BatteryLevelEvent，电量为百分比
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Truncating division: level 7 with scale 9 gives 700 / 9 = 77. A missing level (-1) or a
        // zero scale posts nothing.
        if (level >= 0 && scale > 0) {
            EventBus.getDefault().post(new BatteryLevelEvent(level * 100 / scale));
        }
    }
}
