package com.baidu.vrbrowser2d.ui.mine;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.appmodel.model.account.UserCallbacks;
import com.baidu.vrbrowser.appmodel.model.account.UserManager;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.utils.Preconditions;

public class MinePresenter implements Updater.UpdateListener, MineContract.MinePresenterContract {
    private static final String TAG = "MinePresenter";
    /**
     * This flag is cleared while a request is pending and set again when its response arrives.
     * Calls made while a request is pending just log.
     */
    private boolean firstUpdateCheck = true;
    private final MineContract.MineViewContract view;

    public MinePresenter(MineContract.MineViewContract v) {
        view = v;
    }

    @Override
    public void refreshAccountInfo() {
        if (UserManager.getInstance().isLoggedIn()) {
            // A user info request goes out on every call while logged in, and the header is filled
            // only when it answers. On failure the name still shows with a null portrait, which the
            // view turns into the default avatar.
            UserManager.getInstance().fetchUserInfo(new UserCallbacks.UserInfoCallback() {
                @Override
                public void onResult(String url, boolean isSuccess) {
                    if (isSuccess) {
                        view.updateAccountInfo(true, UserManager.getInstance().getDisplayName(), url);

                    } else {
                        view.updateAccountInfo(true, UserManager.getInstance().getDisplayName(), null);

                    }
                }
            });
        } else {
            view.updateAccountInfo(false, null, null);
        }
    }

    @Override
    public void checkUpdate() {
        if (firstUpdateCheck) {
            Updater updater = new Updater();
            updater.requestUpdate(1000, this);
            firstUpdateCheck = false;
        } else {
            Logger2.debug("MinePresenter", "Update Info is not received for last time. Ignore current checking!");
        }
    }

    @Override
    public void onLoginClicked() {
        view.navigateToLogin();
    }

    @Override
    public void onUserClicked() {
        if (UserManager.getInstance().isLoggedIn()) {
            view.navigateToAccountInfo();
        } else {
            view.navigateToLogin();
        }
    }

    @Override
    public void onLoggedInClicked() {
        // Unlike onUserClicked, a header tap while logged out does nothing here; login is reached
        // through the login text instead.
        if (UserManager.getInstance().isLoggedIn()) {
            view.navigateToAccountInfo();
        }
    }

    @Override
    public void onUpdate(Updater.Result res, Updater.UpdateInfo updateInfoBean) {
        firstUpdateCheck = true;
        // Results can arrive after the fragment is detached, and they are dropped then. Results
        // other than OK and no-action leave shouldUpdate unchanged.
        if (view == null || !view.isViewAttached()) {
            return;
        }

        if (res == Updater.Result.kRequestResultNoAction) {
            onUpdateNoAction();
        } else if (res == Updater.Result.kRequestResultOK) {
            onUpdateSuccess(updateInfoBean);
        } else {
            Logger2.debug(TAG, "update connection failed.");
        }

    }

    private void onUpdateSuccess(Updater.UpdateInfo updateInfoBean) {
        Preconditions.checkNotNull(view);
        view.setShouldUpdate(true);
    }

    private void onUpdateNoAction() {
        Preconditions.checkNotNull(view);
        view.setShouldUpdate(false);
    }
}
