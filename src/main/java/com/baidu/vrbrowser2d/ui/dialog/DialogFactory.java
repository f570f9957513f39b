/*
 * Builds and shows a non-cancelable dialog from a layout and returns the dialog and its inflated
 * view in a DialogHolder, so the caller can wire up the layout's buttons. If the activity is null
 * or finishing, nothing is shown and both holder fields stay null.
 */
package com.baidu.vrbrowser2d.ui.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFactory {

    public static DialogHolder showDialog(Activity attachedActivity, int layoutId) {
        DialogHolder dialogHolder = new DialogHolder();
        if (attachedActivity != null && !attachedActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity);
            LayoutInflater inflater = LayoutInflater.from(attachedActivity);
            View dialogView = inflater.inflate(layoutId, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
            // The width is 87% of the display width, so 720 px gives 626 px; the height wraps the
            // content.
            dialog.getWindow().setLayout(
                    (int) (attachedActivity.getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogHolder.setDialog(dialog);
            dialogHolder.setView(dialogView);
        }
        return dialogHolder;
    }
}
