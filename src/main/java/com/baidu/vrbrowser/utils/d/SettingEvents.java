/*
 * Groups event types; SettingChangedEvent carries one flag saying whether a setting is now
 * enabled.
 */
package com.baidu.vrbrowser.utils.d;

public class SettingEvents {
    public SettingEvents() {}

    public static class SettingChangedEvent {
        public boolean enabled;
        public SettingChangedEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
