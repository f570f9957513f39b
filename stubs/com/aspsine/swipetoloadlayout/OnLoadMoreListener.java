package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's load-more callback (the library is served only by JitPack).
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
