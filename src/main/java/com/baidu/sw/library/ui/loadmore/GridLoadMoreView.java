/*
 * Binds the load-more behaviour of AbsLoadMoreView to a GridView and adds no logic of its own.
 */
package com.baidu.sw.library.ui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridLoadMoreView extends AbsLoadMoreView<GridView> {
  public GridLoadMoreView(Context context) {
    this(context, null);
  }

  public GridLoadMoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
