/*
 * Stores user settings in shared preferences through PreferenceHelper, keyed by a numeric command
 * id. Only id 0 is mapped, to the 3D scene distance key. Any other id is only logged on set and
 * returns null on get. init and unInit do nothing, so the object works without them.
 */
package com.baidu.vrbrowser.userconfig;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;

public class UserConfigDataImpl implements UserConfigData {
    private static final String TAG = "UserConfigDataImpl";

    @Override
    public void init() {

    }

    @Override
    public void unInit() {

    }

    @Override
    public void setPreferenceSettingData(int cmdId, String strVal) {
        Logger2.debug(TAG, String.format("setPreferenceSettingData with cmdId = %d, val = %s", cmdId, strVal));

        switch (cmdId) {
            case 0: {
                PreferenceHelper.getInstance().putString(PreferenceKeys.SCENE_3D_DISTANCE, strVal);
            }
            break;
        }
    }

    @Override
    public String getPreferenceSettingData(int cmdId) {
        Logger2.debug(TAG, String.format("getPreferenceSettingData with cmdId = %d", cmdId));

        String strRet = null;
        switch (cmdId) {
            case 0: {
                strRet = PreferenceHelper.getInstance().getString(PreferenceKeys.SCENE_3D_DISTANCE);
            }
            break;
        }
        return strRet;
    }
}
