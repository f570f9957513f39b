/*
 * Base activity with two shortcuts: an untyped findViewById, and starting an activity by class
 * with an explicit intent and no extras.
 */
package com.baidu.sw.library.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Activity 基类
 */
public class BaseActivity extends AppCompatActivity {

    public View findView(int id) {
        return findViewById(id);
    }

    public void launchActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
