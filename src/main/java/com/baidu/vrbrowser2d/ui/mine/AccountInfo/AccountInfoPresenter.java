/*
 * Loads the user's sex and age into the account info view and saves edits through UserManager.
 * perform fills the view first from locally stored values and then from a fetch, both through
 * updateView. saveAccountInfo parses the age, starts the update, and closes the view once the
 * update reports back, or at once when no request was started.
 */
package com.baidu.vrbrowser2d.ui.mine.AccountInfo;

import android.support.annotation.Nullable;

import com.baidu.vrbrowser.appmodel.model.account.UserCallbacks;
import com.baidu.vrbrowser.appmodel.model.account.UserManager;
import com.baidu.vrbrowser2d.R;

public class AccountInfoPresenter implements AccountInfoContract.Presenter {

    private final AccountInfoContract.View2 view;

    public AccountInfoPresenter(@Nullable AccountInfoContract.View2 view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void perform() {
        // The stored values and the one-off fetch both refresh the view the same way.
        UserCallbacks.SexAgeListener listener = new UserCallbacks.SexAgeListener() {
            @Override
            public void onSexAgeLoaded(int sex, int age) {
                updateView(sex, age);
            }
        };
        UserManager.getInstance().loadLocalSexAge(listener);
        // The fetch result refreshes the view whatever its success flag says.
        UserManager.getInstance().fetchSexAge(new UserCallbacks.SexAgeCallback() {
            @Override
            public void onResult(int sex, int age, boolean success) {
                updateView(sex, age);
            }
        });
    }

    @Override
    public void saveAccountInfo(int sex, String inputAge) {
        // Empty or non-numeric input keeps age at 0; for example, "" gives 0 and "25" gives 25.
        int age = 0;
        try {
            age = Integer.parseInt(inputAge);
        } catch (NumberFormatException e) {
        }

        boolean isNetwork = UserManager.getInstance().updateSexAge(sex, age,
                new UserCallbacks.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    view.showMessage(R.string.account_info_save_success, false);
                    view.close();
                } else {
                    view.showMessage(R.string.account_info_save_error, true);
                    view.close();
                }
            }
        });
        // On a false return the view is closed here instead of waiting for the callback.
        if (!isNetwork) {
            // 未发起保存时直接关闭
            view.close();
        }
    }

    private void updateView(int sex, int age) {
        view.showSex(sex);
        // Ages of zero or below count as unset and show an empty field, while 30 shows as "30".
        if (age > 0) {
            view.showAge(age + "");
        } else {
            view.showAge("");
        }
    }
}
