/*
 * Callback receiving an index and whether that item is now selected.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

public interface ItemSelectionListener {
    void onItemSelected(int index, boolean isSelected);
}
