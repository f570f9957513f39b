/*
 * Gives static access to the most recently constructed ApplicationPresenter, or null before one
 * exists.
 */
package com.baidu.vrbrowser2d.application;

public class ApplicationPresenterProvider {

    /**
     * 获取ApplicationPresenter单例
     *
     * @return ApplicationPresenter单例
     */
    public static ApplicationContract.Presenter getPresenter() {
        return ApplicationPresenter.getInstance();
    }
}
