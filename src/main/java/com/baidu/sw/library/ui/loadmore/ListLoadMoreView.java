/*
 * Gives the load-more view a list footer that appears only while loading. setAdapter prepares the
 * list for footers, and setLoading attaches, hides or removes the one inflated footer view.
 */
package com.baidu.sw.library.ui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.sw.library.R;

public class ListLoadMoreView extends AbsLoadMoreView<ListView> {

  protected View footerView;

  public ListLoadMoreView(Context context) {
    this(context, null);
  }

  public ListLoadMoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
    footerView =
        LayoutInflater.from(context).inflate(R.layout.listview_footer, this, false);
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // A footer present during super.setAdapter makes ListView wrap the adapter in a
    // HeaderViewListAdapter, which later footer changes rely on. Removing the footer right after
    // keeps it off screen until loading starts.
    if (absListView.getFooterViewsCount() == 0) {
      absListView.addFooterView(footerView);
    }
    super.setAdapter(adapter);

    absListView.removeFooterView(footerView);
  }

  @Override
  public void setLoading(boolean loading) {
    super.setLoading(loading);

    if (isLoading) {
      footerView.setVisibility(VISIBLE);
      ListAdapter adapter = absListView.getAdapter();
      // Removing before adding keeps a single copy, placed after any other footers.
      if (adapter == null || adapter instanceof HeaderViewListAdapter) {
        absListView.removeFooterView(footerView);
        absListView.addFooterView(footerView);
      } else if (absListView.getFooterViewsCount() == 0) {
        absListView.addFooterView(footerView);
      }
    } else {
      if(absListView.getAdapter() instanceof HeaderViewListAdapter) {
        absListView.removeFooterView(footerView);
      } else {
        // Without a wrapping adapter the footer is only hidden.
        footerView.setVisibility(GONE);
      }
      downY = 0;
      lastY = 0;
    }
  }
}
