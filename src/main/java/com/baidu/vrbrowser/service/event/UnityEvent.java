/*
 * Base event that stamps its creation time in milliseconds, and toString reports the current
 * thread and the milliseconds since that stamp. The Bundle methods carry the stamp, so a rebuilt
 * event keeps the sender's time and its cost covers the whole trip.
 */
package com.baidu.vrbrowser.service.event;

import android.os.Bundle;

import static com.baidu.vrbrowser.service.constants.ServiceConst.TIMESTAMPS_KEY;

public class UnityEvent {
    protected long timestamp;

    protected UnityEvent() {
        timestamp = System.currentTimeMillis();
    }

    protected long getElapsedMillis() {
        return System.currentTimeMillis() - timestamp;
    }

    @Override
    public String toString() {
        String result = String.format("[thread-name=%s, thread-id=%d][cost=%dms]",
                Thread.currentThread().getName(),
                Thread.currentThread().getId(), getElapsedMillis());
        return result;
    }

    public void readFromBundle(Bundle bundle) {
        // A Bundle without this key yields 0, so the cost becomes the whole epoch time.
        timestamp = bundle.getLong(TIMESTAMPS_KEY);
    }

    public void writeToBundle(Bundle bundle) {
        bundle.putLong(TIMESTAMPS_KEY, timestamp);
    }
}
