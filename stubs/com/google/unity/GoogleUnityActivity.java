package com.google.unity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the VR Unity plug-in's GoogleUnityActivity (from the plug-in's AAR, not served; the
 * Unity scene is a host program that is not rebuilt): an Activity whose content is the Unity
 * player view, which makes this activity {@link UnityPlayer#currentActivity}.
 */
public class GoogleUnityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer player = new UnityPlayer(this);
        setContentView(player);
        player.requestFocus();
    }
}
