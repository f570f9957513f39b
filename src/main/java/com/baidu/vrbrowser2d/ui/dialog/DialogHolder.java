/*
 * Carries a shown dialog and its inflated content view back from DialogFactory; both stay null
 * when the factory showed nothing.
 */
package com.baidu.vrbrowser2d.ui.dialog;

import android.support.v7.app.AlertDialog;
import android.view.View;

public class DialogHolder {
    AlertDialog dialog;
    View view;

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
