/*
 * Renders an app's detail page with one action control and forwards taps to a DetailPresenter. The
 * presenter calls setPresenter when it is constructed, and onStart calls perform. The presenter
 * then pushes the loaded data through showDetail and later status changes through updateStatus.
 * Both store the bean in appDetail, which the mobile-data dialog reads when it is confirmed or
 * cancelled. For each status it handles, updateButtons leaves exactly one of the download, waiting
 * and open buttons or the progress ring visible.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.CircleProgressBar;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.vincestyling.netroid.image.NetworkImageView;

public class AppDetailFragment extends BaseFragment implements AppContract.DetailView {

    private NetworkImageView thumbnail;
    private TextView nameView;
    private TextView downloadCountView;
    private TextView fileSizeView;
    private TextView descriptionView;
    private CircleProgressBar progressBar;
    private Button downloadButton;
    private Button waitingButton;
    private Button openButton;
    /**
     * Set through setPresenter from the presenter's constructor; the click listeners and onStart
     * dereference it, so the presenter must exist before the fragment starts.
     */
    private AppContract.DetailPresenter presenter;

    /**
     * Holds the latest bean passed to showDetail or updateStatus; it stays null until showDetail
     * first runs, which is why the dialog buttons check it.
     */
    private AppDetailBean appDetail;

    public static AppDetailFragment newInstance() {
        return new AppDetailFragment();
    }

    @Override
    public void setPresenter(AppContract.DetailPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.appdetail_fragment, container, false);

        thumbnail = (NetworkImageView) rootView.findViewById(R.id.app_thumbnail_big);
        nameView = (TextView) rootView.findViewById(R.id.app_name);
        downloadCountView = (TextView) rootView.findViewById(R.id.app_download_counts);
        fileSizeView = (TextView) rootView.findViewById(R.id.app_file_size);
        descriptionView = (TextView) rootView.findViewById(R.id.app_detail);
        progressBar = (CircleProgressBar) rootView.findViewById(R.id.progress_bar);
        downloadButton = (Button) rootView.findViewById(R.id.download_btn);
        waitingButton = (Button) rootView.findViewById(R.id.waiting_btn);
        openButton = (Button) rootView.findViewById(R.id.open_btn);
        Button closeBtn = (Button) rootView.findViewById(R.id.close_btn);
        // The whole clickable frame, not the individual buttons, triggers the download action, so
        // the presenter decides what a tap means from the current status.
        FrameLayout frameClick = (FrameLayout) rootView.findViewById(R.id.click);

        thumbnail.setVisibility(View.VISIBLE);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBack(true);
            }
        });

        frameClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDownloadClick();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // perform starts the detail loader each time the fragment starts; initLoader reuses an
        // existing loader with that id instead of creating a new one.
        presenter.perform();
    }

    public void bindPresenter(AppContract.DetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDetail(AppDetailBean appDetail) {
        this.appDetail = appDetail;
        // A null bean is still stored, which clears appDetail, but the views keep what they last
        // showed.
        if (appDetail != null) {
            if (appDetail.getThumbnailB() != null && appDetail.getThumbnailB().size() > 0) {
                // Only the first big thumbnail is loaded, and the same default drawable is passed
                // for both fallback images.
                RequestManager.getInstance().displayNetworkImage(appDetail.getThumbnailB().get(0), thumbnail,
                        R.drawable.video_detial_default_icon, R.drawable.video_detial_default_icon);
            }
            nameView.setText(appDetail.getName());
            downloadCountView.setText(String.format("下载人次: %s", appDetail.getDownloadCount()));
            // Converts bytes to whole megabytes by integer division, so 5,767,168 bytes shows
            // "5MB" and anything under 1,048,576 bytes shows "0MB".
            fileSizeView.setText(String.format("大小: %sMB", appDetail.getFileSize() / 1024 / 1024));
            descriptionView.setText(appDetail.getFullDesc());
            updateStatus(appDetail);
        }
    }

    @Override
    public void updateStatus(AppDetailBean appDetail) {
        this.appDetail = appDetail;
        // Only the controls change here; the texts and thumbnail set by showDetail stay as they
        // were.
        updateButtons(appDetail.getAppStatus(), appDetail.getFileSize(), appDetail.getDownloadedSize());
    }

    @Override
    public void closePage() {
        getActivity().finish();
    }

    @Override
    public void showToast(int resId) {
        CustomToast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMobileDataConfirm() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because the dialog supplies the container.
        View root = inflater.inflate(R.layout.dialog_common, null);
        TextView title = (TextView) root.findViewById(R.id.title2);
        title.setText(R.string.without_wifi_download);
        builder.setView(root);
        final AlertDialog dialog = builder.create();
        root.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (appDetail != null) {
                    // Confirming starts the task for the app currently shown; the presenter
                    // creates the task when AppManager has none yet.
                    presenter.startTask(appDetail.getId());
                }
            }
        });

        root.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (appDetail != null) {
                    // Cancelling leaves the bean's status untouched but draws the paused state,
                    // which brings back the download button.
                    updateButtons(AppDetailBean.AppStatus.kSPause, appDetail.getFileSize(), appDetail.getDownloadedSize());
                }
            }
        });
        // The dialog cannot be dismissed by back or an outside tap, so it closes only through its
        // two buttons.
        dialog.setCancelable(false);
        dialog.show();
        // The width is set once the dialog is shown, at 87% of the display width: for example,
        // 1080 px gives 939 px.
        dialog.getWindow().setLayout((int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps a status to the one visible control. Default, error and pause show download, and
     * waiting shows the waiting button. A finished download shows open labelled install, installed
     * shows open labelled run, and downloading shows the progress ring.
     */
    private void updateButtons(AppDetailBean.AppStatus status, long fileSize, long downloadedSize) {
        if (status == AppDetailBean.AppStatus.kSError ||
                status == AppDetailBean.AppStatus.kSDefault) {
            progressBar.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
        } else if (status == AppDetailBean.AppStatus.kSWaiting) {
            progressBar.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.VISIBLE);
        } else if (status == AppDetailBean.AppStatus.kSDownloadComplete) {
            progressBar.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.VISIBLE);
            openButton.setText(R.string.install_apk);
        } else if (status == AppDetailBean.AppStatus.kSInstalled) {
            progressBar.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.VISIBLE);
            openButton.setText(R.string.run_apk);
        } else if (status == AppDetailBean.AppStatus.kSPause) {
            progressBar.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
        } else if (status == AppDetailBean.AppStatus.kSDownloading) {
            int percent = 0;
            if (fileSize > 0 && downloadedSize > 0) {
                // The percent is truncated from a float ratio, so 3,000,000 of 12,000,000 bytes
                // gives 25; it stays 0 when either size is zero or negative.
                percent = (int) ((1.0f * downloadedSize / fileSize) * 100);
            }
            openButton.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
        }
    }
}
