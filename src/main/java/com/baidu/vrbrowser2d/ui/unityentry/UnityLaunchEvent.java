/*
 * Holds the parameters of a request to enter the Unity screen, posted over the EventBus and
 * handled by UnityLaunchManager. Constructors that omit a value leave the field default:
 * requestCode stays -1, meaning a plain startActivity, and needGuide stays true. The fields are
 * public and mutable.
 */
package com.baidu.vrbrowser2d.ui.unityentry;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.report.events.CommonStatisticEvent;

public class UnityLaunchEvent {
    /**
     * The manager compares requestCode against this value to choose between startActivity and
     * startActivityForResult.
     */
    public static final int DEFAULT_REQUEST_CODE = -1;

    public int requestCode = DEFAULT_REQUEST_CODE;
    /**
     * True sends the launch through the glass-select or landscape guide screens; false opens Unity
     * directly.
     */
    public boolean needGuide = true;
    public CommonStatisticEvent.EnterUnity.Source source = CommonStatisticEvent.EnterUnity.Source.kDefault;
    public Context context;
    public Bundle extras;

    public UnityLaunchEvent(@NonNull Context context, Bundle extras, int requestCode, CommonStatisticEvent.EnterUnity.Source source) {
        this.context = context;
        this.extras = extras;
        this.requestCode = requestCode;
        this.source = source;
    }

    public UnityLaunchEvent(@NonNull Context context, Bundle extras, int requestCode, boolean needGuide, CommonStatisticEvent.EnterUnity.Source source) {
        this.context = context;
        this.extras = extras;
        this.requestCode = requestCode;
        this.needGuide = needGuide;
        this.source = source;
    }

    /**
     * requestCode stays DEFAULT_REQUEST_CODE and needGuide stays true, so this event opens through
     * the guides without asking for a result.
     */
    public UnityLaunchEvent(@NonNull Context context, Bundle extras,CommonStatisticEvent.EnterUnity.Source source) {
        this.context = context;
        this.extras = extras;
        this.source = source;
    }
}
