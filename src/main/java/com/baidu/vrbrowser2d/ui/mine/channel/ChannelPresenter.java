/*
 * Presenter for the channel screen that only registers itself with its view on construction; its
 * perform method is empty.
 */
package com.baidu.vrbrowser2d.ui.mine.channel;

public class ChannelPresenter implements ChannelContract.Presenter {
    private final ChannelContract.View2 view;

    public ChannelPresenter(ChannelContract.View2 startupView) {
        view = startupView;
        view.setPresenter(this);
    }

    @Override
    public void perform() {

    }
}
