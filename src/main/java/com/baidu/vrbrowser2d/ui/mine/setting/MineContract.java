/*
 * Defines how the settings screen and its presenter talk: the view exposes host and display
 * operations for the presenter to drive, and the presenter receives the view's click and
 * storage-selection callbacks.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

public interface MineContract {

    /**
     * The presenter checks isViewAdded before showing dialogs, so that no UI work is done after
     * the view is detached.
     */
    interface MineViewContract extends BaseView<MinePresenterContract> {

        boolean isViewAdded();

        Activity getHostActivity();

        void finishHost();

        void refreshList();

        void showConnectionError();

        void openWebPage(@Nullable String url);
    }

    interface MinePresenterContract extends Action {

        void onLogoutClicked();

        void onCheckUpdateClicked();

        void onStorageSelected(StorageSelectCellConfig.StorageType type);

        void onStorageItemClicked();

        void onPrivacyClicked();
    }
}
