/*
 * Shows a bottom sheet of five share targets and a cancel button, and serves as the view side of a
 * share presenter. onCreateDialog builds the window and wires each target to presenter.share with
 * a channel number. It then creates the SharePresenter from the fragment arguments; because this
 * runs before onResume, presenter.start always finds a presenter. Back press or an outside touch
 * runs onCancel, which stops the presenter. The disable, toast and dismiss methods are callbacks
 * for the presenter and depend on the views and toast built in onCreateDialog.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser2d.R;

import org.greenrobot.eventbus.EventBus;

public class ShareDialogFragment extends DialogFragment
        implements ShareContract.ShareView {

    private View wechatSessionLayer;
    private View wechatTimelineLayer;
    private View qqSessionLayer;
    private View qzoneTimelineLayer;
    private View sinaTimelineLayer;
    private View cancelButton;

    private Toast toast;
    private ShareContract.Presenter presenter;

    /**
     * Generic entry point: it casts to ShareContract.Presenter, so any other type throws
     * ClassCastException, then delegates to the typed overload.
     */
    @Override
    public void setPresenter(Object presenter) {
        setPresenter((ShareContract.Presenter) presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, but the dialog is still rebuilt,
        // and onCreateDialog then replaces the views and the presenter.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_share);
        // Touching outside the dialog cancels it, which routes through onCancel.
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        // getWindow() can be null; the dialog then keeps its default placement instead of a
        // full-width strip at the bottom.
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        wechatSessionLayer = dialog.findViewById(R.id.share_wechat_session_layer);
        wechatTimelineLayer = dialog.findViewById(R.id.share_wechat_timeline_layer);
        qqSessionLayer = dialog.findViewById(R.id.share_qq_session_layer);
        qzoneTimelineLayer = dialog.findViewById(R.id.share_qzone_timeline_layer);
        sinaTimelineLayer = dialog.findViewById(R.id.share_sina_timeline_layer);
        cancelButton = dialog.findViewById(R.id.cancel_btn);

        // A single toast is reused, so showToast replaces the text of a showing toast instead of
        // stacking new ones.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

        // Channel numbers do not follow layout order: WeChat session 1, WeChat timeline 3, QQ
        // session 2, Qzone 5, Sina 4.
        wechatSessionLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share(1);
            }
        });
        wechatTimelineLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share(3);
            }
        });
        qqSessionLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share(2);
            }
        });
        qzoneTimelineLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share(5);
            }
        });
        sinaTimelineLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share(4);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not trigger onCancel, so this path posts only event 1 and does
                // not call presenter.stop().
                EventBus.getDefault().post(new LoginShareStatisticEvent.LoginTypeEvent(1));
                dismissShareDialog();
            }
        });

        // Replaces any presenter set earlier; the click listeners read the field at click time, so
        // they use this one.
        presenter = new SharePresenter(this, getArguments());

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from another app.
        presenter.start();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        presenter.stop();
        EventBus.getDefault().post(new LoginShareStatisticEvent.LoginTypeEvent(2));
    }

    public void setPresenter(final ShareContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void disableWechatSession() {
        wechatSessionLayer.setEnabled(false);
        // Disabled targets ignore clicks and are dimmed to 40% opacity; no method here re-enables
        // them.
        wechatSessionLayer.setAlpha(0.4f);
    }

    @Override
    public void disableWechatTimeline() {
        wechatTimelineLayer.setEnabled(false);
        wechatTimelineLayer.setAlpha(0.4f);
    }

    @Override
    public void disableQqSession() {
        qqSessionLayer.setEnabled(false);
        qqSessionLayer.setAlpha(0.4f);
    }

    @Override
    public void disableQzoneTimeline() {
        qzoneTimelineLayer.setEnabled(false);
        qzoneTimelineLayer.setAlpha(0.4f);
    }

    @Override
    public void disableSinaTimeline() {
        sinaTimelineLayer.setEnabled(false);
        sinaTimelineLayer.setAlpha(0.4f);
    }

    @Override
    public void showToast(final int resId) {
        // Valid only after onCreateDialog has created the toast.
        toast.setText(resId);
        toast.show();
    }

    @Override
    public void cancelToast() {
        toast.cancel();
    }

    @Override
    public Activity getHostActivity() {
        // Returns null while the fragment is detached.
        return super.getActivity();
    }

    @Override
    public void dismissShareDialog() {
        dismiss();
    }
}
