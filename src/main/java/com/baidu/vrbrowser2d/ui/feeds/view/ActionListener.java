/*
 * Single callback taking no arguments and returning nothing.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

public interface ActionListener {
    void onAction();
}
