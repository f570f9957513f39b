/*
 * Hosts the account info screen. It reuses the fragment already in the account_info_fragment
 * container, or adds a new one, and wires a new presenter to it. Both back buttons call the
 * fragment's submit instead of finishing, so the screen closes only through the presenter after
 * saving is handled.
 */
package com.baidu.vrbrowser2d.ui.mine.AccountInfo;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class AccountInfoActivity extends BaseActivity2 {

    private AccountInfoFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when none is found.
        fragment = (AccountInfoFragment) getSupportFragmentManager().findFragmentById(
                R.id.account_info_fragment);
        if (fragment == null) {
            fragment = AccountInfoFragment.newInstance();
            FragmentUtils.addFragmentAllowingStateLoss(getSupportFragmentManager(), fragment,
                    R.id.account_info_fragment);
        }
        // The presenter registers itself on the fragment through setPresenter, so its reference is
        // not kept here.
        new AccountInfoPresenter(fragment);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_account_info_act;
    }

    @Override
    protected void onBackClicked() {
        // 拦截返回按钮，提交个人信息
        fragment.submit();
    }

    @Override
    public void onBackPressed() {
        // 拦截返回按钮，提交个人信息
        fragment.submit();
    }
}
