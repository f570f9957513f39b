/*
 * Builds a centered toast from an inflated layout whose text view carries the message, and drops
 * quick repeats. show compares the text with the last one shown by any instance, kept in static
 * fields, and skips an identical text within 2000 ms. makeText does construction, string-resource
 * lookup and duration setting in one call.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.vrbrowser2d.R;

public class CustomToast {
    /**
     * These values match the platform's Toast.LENGTH_SHORT and LENGTH_LONG, since setDuration
     * passes them straight through to the Toast.
     */
    public static final int SHORT_DURATION = 0;
    public static final int LONG_DURATION = 1;

    private static final int DUPLICATE_INTERVAL = 2000;

    /**
     * Static, so all instances share it: a new toast with the same text as one just shown by
     * another instance is still suppressed.
     */
    private static String lastText = null;
    private static long lastShowTime = 0;

    Context context;
    Toast toast;
    TextView textView;

    public CustomToast(Context context) {
        this.context = context;

        toast = new Toast(this.context);
        // Centered, then moved 250 pixels up, because a negative y offset moves a center-gravity
        // toast upward.
        toast.setGravity(Gravity.CENTER, 0, -250);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, and the toast takes the whole tree as its view.
        View toastRoot = inflate.inflate(R.layout.common_toast, null);

        textView = (TextView) toastRoot.findViewById(R.id.common_toast_tips);
        toast.setView(toastRoot);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setText(CharSequence s) {
        textView.setText(s);
    }

    public static CustomToast makeText(Context context, @StringRes int resId, int duration) {
        CustomToast toastCustom = new CustomToast(context);
        toastCustom.setText(context.getResources().getText(resId));
        toastCustom.setDuration(duration);

        return toastCustom;
    }

    public void show() {
        long curTime = System.currentTimeMillis();
        // The duplicate check uses this instance's own text view text. The same text as the
        // last shown toast is shown again only after more than 2000 ms.
        if(textView.getText().toString().equals(lastText)) {
            // Example: a text shown at t=0 and again at t=1500 is dropped, and lastShowTime stays
            // 0, so the next call at t=2001 shows it.
            if((curTime - lastShowTime) > DUPLICATE_INTERVAL) {
                toast.show();
                lastText = textView.getText().toString();
                lastShowTime = curTime;
            }
        } else {
            toast.show();
            lastText = textView.getText().toString();
            lastShowTime = curTime;
        }
    }
}
