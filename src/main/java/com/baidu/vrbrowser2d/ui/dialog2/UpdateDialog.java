/*
 * Builds the app-update dialogs: an optional-update prompt, a forced-update prompt with a single
 * button, a "no update needed" notice, and a horizontal progress dialog that downloads the package
 * and starts installing it. Each one is a static helper that inflates its own layout and reports
 * the user's choice or the outcome through one of the nested abstract callback classes. The three
 * AlertDialogs are non-cancelable, so they close only through their buttons. The download path
 * reads the URL and version from UpdateInfo, saves the file under the app directory and posts an
 * UpgradeEvent with the outcome on the EventBus.
 */
package com.baidu.vrbrowser2d.ui.dialog2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.heartbeat.update.Updater.UpdateInfo;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.AppManager;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser.utils.b.AppConstants;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.CustomToast;

import org.greenrobot.eventbus.EventBus;

public class UpdateDialog {
    private static final String TAG = "UpdateDialog";

    /**
     * Message shown in the progress dialog while the package downloads.
     */
    private static final String DOWNLOADING_TEXT = "正在下载更新";

    /**
     * Number format switched on at the first progress report; ProgressDialog fills it with the
     * progress and max, which onProgress sets in whole megabytes.
     */
    private static final String PROGRESS_FORMAT = "%1dM/%2dM";

    /**
     * Notified when the user taps the only button on the no-update dialog.
     */
    public static abstract class NoUpdateCallback {
        public abstract void onAcknowledged();
    }

    public static abstract class ForceUpdateCallback {
        public abstract void onUpdateNow(UpdateInfo updateInfoBean);
    }

    /**
     * Receives the download outcome after the progress dialog is dismissed and the UpgradeEvent
     * has been posted.
     */
    public static abstract class DownloadCallback {
        public abstract void onDownloadSuccess();
        public abstract void onDownloadFailure();
    }

    /**
     * Answer from the optional-update dialog; onConfirm gets back the same UpdateInfo the dialog
     * was shown with.
     */
    public static abstract class AlertUpdateCallback {
        public abstract void onCancel();
        public abstract void onConfirm(UpdateInfo updateInfoBean);
    }

    public static void showUpdateDialog(final Activity activity, final UpdateInfo updateInfoBean,
                                           final AlertUpdateCallback onAlertDialogCallBack) {
        Logger2.debug(TAG, String.format("showAlertUpdateDialog!"));
        // Nothing is shown for a missing or finishing activity, because a dialog window needs a
        // live activity, or for missing update info.
        if (activity == null || activity.isFinishing() || updateInfoBean == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.dialog_update, null);
        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        ((TextView) layout.findViewById(R.id.update_text)).setText(updateInfoBean.getText());
        ((TextView) layout.findViewById(R.id.update_text)).setMovementMethod(new ScrollingMovementMethod());
        layout.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. The callback is only checked
                // for null here, at click time, so a null one does not stop the dialog from being
                // shown.
                dialog.dismiss();
                Preconditions.checkNotNull(onAlertDialogCallBack);
                onAlertDialogCallBack.onConfirm(updateInfoBean);
            }
        });

        layout.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Preconditions.checkNotNull(onAlertDialogCallBack);
                onAlertDialogCallBack.onCancel();
            }
        });

        // Back presses and outside taps cannot close it, so the only way out is a button, and each
        // button reports through the callback.
        dialog.setCancelable(false);

        dialog.show();
        
        // 重定向对话框的长度和宽度
        Window dialogWindow = dialog.getWindow();
        // Width is 87% of the display width, truncated: a 1080-pixel display gives 939 pixels. It
        // is set after show() so that it applies to the window the dialog has created. Height
        // wraps the content.
        dialogWindow.setLayout((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.87),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void showForceUpdateDialog(final Activity activity, final UpdateInfo updateInfoBean,
                                             final ForceUpdateCallback onForceUpdateCallback) {
        // Only update info whose type is 2 gets this dialog; any other type returns without
        // showing anything.
        if(activity == null || activity.isFinishing() ||
                updateInfoBean == null || updateInfoBean.getType() != 2) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.dialog_force_update, null);
        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        ((TextView) layout.findViewById(R.id.force_update_text)).setText(updateInfoBean.getText());
        ((TextView) layout.findViewById(R.id.force_update_text)).setMovementMethod(new ScrollingMovementMethod());
        layout.findViewById(R.id.update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Preconditions.checkNotNull(onForceUpdateCallback);
                onForceUpdateCallback.onUpdateNow(updateInfoBean);
            }
        });

        // There is no cancel button and cancel is disabled, so update_now is the only way to close
        // this dialog.
        dialog.setCancelable(false);

        dialog.show();

        // 重定向对话框的长度和宽度
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.87),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Static flag shared by every download dialog. It is reset at the start of each download so
     * that the first progress callback turns on the number format hidden by
     * setProgressNumberFormat(null).
     */
    private static boolean firstProgressPending = true;
    public static void showDownloadDialog(final Activity activity, UpdateInfo updateInfoBean,
                                           final DownloadCallback onUpdateCallback) {
        // Returns silently when there is no URL: no dialog appears and no callback fires.
        if (updateInfoBean == null || TextUtils.isEmpty(updateInfoBean.getUrl())) {
            return;
        }
        // 下载安装包
        final String url = updateInfoBean.getUrl();
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressNumberFormat(null);
        firstProgressPending = true;
        progressDialog.setMessage(DOWNLOADING_TEXT);

        final String version = updateInfoBean.getVersion();

        // Keeps the leading slash. For a URL ending in /pkg/app.apk the name is /app.apk, and the
        // path becomes the app directory plus /app.apk.
        final String fileName = url.substring(url.lastIndexOf('/'));
        final String filePath = AppConstants.APP_DIR_FILE.getAbsolutePath() + fileName;

        Logger2.debug(TAG, String.format("file name=%s, file path=%s", fileName, filePath));

        progressDialog.show();

        RequestManager.getInstance().downloadFile(filePath, url, new RequestManager.DownloadListener<Void>() {
            @Override
            public void onSuccess3(Void o) {
                progressDialog.dismiss();
                // Installation starts before the statistic and the callback. The UpgradeEvent
                // pairs the installed version name with the downloaded version; its last argument
                // is 1 here and 0 on failure.
                AppManager.installApp(fileName);

                Preconditions.checkNotNull(activity);
                String curVersion = ApplicationUtils.getVersionName(activity.getApplicationContext());
                EventBus.getDefault().post(
                        new CommonStatisticEvent.UpgradeEvent(curVersion, version, 1));

                Preconditions.checkNotNull(onUpdateCallback);
                onUpdateCallback.onDownloadSuccess();
            }

            @Override
            public void onError3(String error) {
                super.onError3(error);
                progressDialog.dismiss();
                // Failure is shown to the user as a toast, then reported like success but with 0.
                CustomToast.makeText(activity, R.string.update_download_fail, Toast.LENGTH_SHORT).show();

                String curVersion = ApplicationUtils.getVersionName(activity.getApplicationContext());
                EventBus.getDefault().post(
                        new CommonStatisticEvent.UpgradeEvent(curVersion, version, 0));

                Preconditions.checkNotNull(onUpdateCallback);
                onUpdateCallback.onDownloadFailure();
            }

            @Override
            public void onProgress(long totalSize, long currentSize) {
                // Runs only on the first report of a download; later reports just update max and
                // progress.
                if(firstProgressPending) {
                    firstProgressPending = false;
                    progressDialog.setProgressNumberFormat(PROGRESS_FORMAT);
                }
                // Shifting right by 20 turns bytes into whole megabytes, rounding down: 15,728,640
                // bytes becomes 15, and anything under 1,048,576 becomes 0. The parent listener
                // also gets these converted values.
                totalSize = totalSize >> 20;
                currentSize = currentSize >> 20;
                super.onProgress(totalSize, currentSize);
                progressDialog.setMax((int) totalSize);
                progressDialog.setProgress((int) currentSize);
            }
        });
    }

    public static void showNoUpdateDialog(final Activity activity,
                                           final NoUpdateCallback callback) {
        // Unlike the other helpers, this one does not skip a finishing activity; it only checks
        // for a null one.
        Preconditions.checkNotNull(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.dialog_no_need_update, null);
        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        ((Button) layout.findViewById(R.id.btn_known)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Preconditions.checkNotNull(callback);
                callback.onAcknowledged();
            }
        });

        dialog.setCancelable(false);
        dialog.show();

        // 重定向对话框的长度和宽度
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.87),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
