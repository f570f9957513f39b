package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's refresh callback (the library is served only by JitPack).
 */
public interface OnRefreshListener {
    void onRefresh();
}
