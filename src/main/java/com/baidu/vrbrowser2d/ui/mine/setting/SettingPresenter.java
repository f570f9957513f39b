/*
 * Handles the settings screen's actions: logout, update checks, storage selection and the privacy
 * page, and reports back through the view contract. The presenter registers itself with the view
 * in its constructor. Update checks are gated by canCheckUpdate, which is cleared when a request
 * starts. It is set again once the user answers the resulting dialog or the request fails, so
 * overlapping requests are ignored.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.model.account.UserManager;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser2d.ui.dialog2.UpdateDialog;

import org.greenrobot.eventbus.EventBus;

public class SettingPresenter implements Updater.UpdateListener, MineContract.MinePresenterContract {


    private final MineContract.MineViewContract view;
    /**
     * True while no update request is outstanding; onCheckUpdateClicked, onUpdate and the dialog
     * callbacks all share it.
     */
    private boolean canCheckUpdate = true;
    private static final String PRIVACY_URL = "https://www.company.example/duty/yinsiquan.html";

    public SettingPresenter(MineContract.MineViewContract view) {

        this.view = view;
        // SettingActivity discards the new presenter, so the reference the view stores here, and
        // the copy the storage dialog receives, keep it in use.
        this.view.setPresenter(this);
    }

    @Override
    public void perform() {

    }

    @Override
    public void onLogoutClicked() {

        UserManager.getInstance().logout();
        view.finishHost();
    }

    @Override
    public void onCheckUpdateClicked() {

        if (canCheckUpdate) {
            Updater updater = new Updater();
            // This presenter is passed as the listener, so the result arrives in onUpdate.
            updater.requestUpdate(1000, this);
            canCheckUpdate = false;
        } else {
            Logger2.debug("StaggeredGridLayoutManager",
                    "Update Info is not received for last time. Ignore current checking!");
        }
    }


    @Override
    public void onUpdate(Updater.Result res, Updater.UpdateInfo updateInfoBean) {

        // Results that arrive after the fragment is detached are dropped, because the dialogs need
        // a host activity.
        if ((null == view) || !(view.isViewAdded())) {
            return;
        }

        // No-action means there is no newer version and brings up the no-update dialog. OK carries
        // update info for the update dialog. Any other result allows a new check at once.
        if (res == Updater.Result.kRequestResultNoAction) {
            handleNoUpdate();
        } else if (res == Updater.Result.kRequestResultOK) {
            handleUpdateInfo(updateInfoBean);
        } else {
            canCheckUpdate = true;
            Logger2.debug("StaggeredGridLayoutManager", "update connection failed.");
        }
    }

    private void handleUpdateInfo(Updater.UpdateInfo updateInfoBean) {

        Preconditions.checkNotNull(view);
        if (view.isViewAdded()) {
            UpdateDialog.showUpdateDialog(view.getHostActivity(), updateInfoBean, new UpdateDialog.AlertUpdateCallback() {
                @Override
                public void onConfirm(final Updater.UpdateInfo updateInfoBean) {

                    // Confirming re-enables checks before the download dialog opens; the download
                    // callbacks take no action.
                    canCheckUpdate = true;
                    UpdateDialog.showDownloadDialog(view.getHostActivity(), updateInfoBean, new UpdateDialog.DownloadCallback() {
                        @Override
                        public void onDownloadSuccess() {
                        }

                        @Override
                        public void onDownloadFailure() {
                        }
                    });
                }

                @Override
                public void onCancel() {

                    canCheckUpdate = true;
                }
            });
        }
    }

    private void handleNoUpdate() {

        Preconditions.checkNotNull(view);
        if (view.isViewAdded()) {
            UpdateDialog.showNoUpdateDialog(view.getHostActivity(), new UpdateDialog.NoUpdateCallback() {
                @Override
                public void onAcknowledged() {

                    canCheckUpdate = true;
                }
            });
        }
    }

    @Override
    public void onStorageSelected(StorageSelectCellConfig.StorageType type) {
        boolean isPhoneStorage = false;
        switch (type) {
        case kStoragePhone:
            isPhoneStorage = true;
            EventBus.getDefault().post(new MinePageStatisticEvent.MinePageCloseEvent());
            break;
        case kStorageSDCard:
            isPhoneStorage = false;
            EventBus.getDefault().post(new MinePageStatisticEvent.MinePageBackEvent());
            break;
        case kStorageDefault:
        default:
            break;
        }

        StorageHelper.setPhoneStorage(isPhoneStorage);
        view.refreshList();
    }

    @Override
    public void onStorageItemClicked() {
        EventBus.getDefault().post(new MinePageStatisticEvent.MinePageOpenEvent());
    }

    @Override
    public void onPrivacyClicked() {
        // Without a connection the view shows the connection-error toast instead of opening the
        // page.
        if (!NetworkUtils.isNetworkConnected()) {
            view.showConnectionError();
        } else {
            view.openWebPage(PRIVACY_URL);
        }
    }
}
