/*
 * Immutable event carrying a battery level, printed by toString as "batteryLevel = N".
 */
package com.baidu.vrbrowser.utils.d;

public class BatteryLevelEvent {
    private final int level;

    public BatteryLevelEvent(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return String.format("batteryLevel = %d", level);
    }
}
