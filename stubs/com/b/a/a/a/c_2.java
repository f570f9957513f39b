/*
 * No item animations or item click handling run in this stub, though the library's adapter
 * provides both.
 */
package com.b.a.a.a;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (1.9 era, served only by JitPack),
 * under the obfuscated names its callers use. Rows: one header row holding every header view,
 * the data rows (or the empty view while there is no data), the load-more row, one footer row.
 * <ul>
 * <li>data: f = mData, h() = getData, b_(list) = setNewData, b(list) = addData, a(pos, item) = add,
 * e(pos) = remove, k() = getHeaderLayoutCount;</li>
 * <li>views: b(v)/a(v, index) = addHeaderView, c(v)/b(v, index) = addFooterView,
 * d(v)/e(v) = removeHeader/FooterView, p()/q() = removeAllHeader/FooterView,
 * g(v)/s() = set/getEmptyView;</li>
 * <li>load more: d(pageSize) = openLoadMore, a(b_2) = setOnLoadMoreListener, a(v) = setLoadingView,
 * f(v) = setLoadMoreFailedView, a() = loadComplete. Binding the load-more row asks the listener
 * once for the next page while the data fills at least a page; addData allows the next request,
 * loadComplete ends loading more. The fields a (load more open) and p (loading) keep these names
 * because a caller sets them by reflection;</li>
 * <li>overridables: a(holder, item) = convert, b(parent, type) = onCreateDefViewHolder,
 * a(parent, layoutResId) = createBaseViewHolder, a(layoutResId, parent) = getItemView.</li>
 * </ul>
 */
public abstract class c_2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int HEADER_VIEW = 0x111;
    public static final int LOADING_VIEW = 0x222;
    public static final int FOOTER_VIEW = 0x333;
    public static final int EMPTY_VIEW = 0x555;

    /** RequestLoadMoreListener */
    public interface b_2 {
        void a();
    }

    private boolean a;
    private boolean p;
    protected List<T> f;
    protected int layoutResId;
    private View contentView;
    private int pageSize = -1;
    private b_2 loadMoreListener;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private View emptyView;
    private View loadingView;
    private View loadMoreFailedView;

    public c_2(int layoutResId, List<T> data) {
        this.f = data == null ? new ArrayList<T>() : data;
        this.layoutResId = layoutResId;
    }

    public c_2(List<T> data) {
        this(0, data);
    }

    public c_2(View contentView, List<T> data) {
        this(0, data);
        this.contentView = contentView;
    }

    protected abstract void a(e_2 holder, T item);

    public List<T> h() {
        return f;
    }

    public void b_(List<T> data) {
        f = data == null ? new ArrayList<T>() : data;
        if (loadMoreListener != null) {
            a = true;
        }
        p = false;
        notifyDataSetChanged();
    }

    public void b(List<T> newData) {
        f.addAll(newData);
        if (a) {
            p = false;
        }
        notifyItemRangeInserted(k() + f.size() - newData.size(), newData.size());
    }

    public void a(int position, T item) {
        f.add(position, item);
        notifyItemInserted(position + k());
    }

    public void e(int position) {
        f.remove(position);
        notifyItemRemoved(position + k());
    }

    public int k() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int footerCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void b(View header) {
        a(header, -1);
    }

    public void a(View header, int index) {
        headerLayout = addTo(headerLayout, header, index);
    }

    public void c(View footer) {
        b(footer, -1);
    }

    public void b(View footer, int index) {
        footerLayout = addTo(footerLayout, footer, index);
    }

    private LinearLayout addTo(LinearLayout layout, View view, int index) {
        if (layout == null) {
            layout = new LinearLayout(view.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        detach(view);
        layout.addView(view, index >= layout.getChildCount() ? -1 : index);
        notifyDataSetChanged();
        return layout;
    }

    public void d(View header) {
        if (headerLayout != null) {
            headerLayout.removeView(header);
            notifyDataSetChanged();
        }
    }

    public void e(View footer) {
        if (footerLayout != null) {
            footerLayout.removeView(footer);
            notifyDataSetChanged();
        }
    }

    public void p() {
        if (headerLayout != null) {
            headerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void q() {
        if (footerLayout != null) {
            footerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void g(View emptyView) {
        this.emptyView = emptyView;
    }

    public View s() {
        return emptyView;
    }

    public void d(int pageSize) {
        this.pageSize = pageSize;
        a = true;
    }

    public void a(b_2 listener) {
        loadMoreListener = listener;
    }

    public void a(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * This stub only stores the failed view and never shows it, whereas the library can put it in
     * the load-more row after a page fails to load.
     */
    public void f(View loadMoreFailedView) {
        this.loadMoreFailedView = loadMoreFailedView;
    }

    public void a() {
        a = false;
        p = false;
        notifyDataSetChanged();
    }

    private boolean isLoadMore() {
        return a && pageSize != -1 && loadMoreListener != null && f.size() >= pageSize;
    }

    private boolean showsEmpty() {
        return f.isEmpty() && emptyView != null;
    }

    @Override
    public int getItemCount() {
        int rows = showsEmpty() ? 1 : f.size() + (isLoadMore() ? 1 : 0);
        return k() + rows + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        int index = position - k();
        if (index < 0) {
            return HEADER_VIEW;
        }
        if (showsEmpty()) {
            return index == 0 ? EMPTY_VIEW : FOOTER_VIEW;
        }
        if (index < f.size()) {
            return 0;
        }
        return index == f.size() && isLoadMore() ? LOADING_VIEW : FOOTER_VIEW;
    }

    private static boolean isSpecial(int viewType) {
        return viewType == HEADER_VIEW || viewType == LOADING_VIEW || viewType == FOOTER_VIEW
                || viewType == EMPTY_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW:
                return new e_2(detach(headerLayout));
            case FOOTER_VIEW:
                return new e_2(detach(footerLayout));
            case EMPTY_VIEW:
                return new e_2(detach(emptyView));
            case LOADING_VIEW:
                if (loadingView == null) {
                    // A bare ProgressBar is the default loading row in this stub, whereas the
                    // library inflates its own loading layout.
                    loadingView = new ProgressBar(parent.getContext());
                }
                return new e_2(detach(loadingView));
            default:
                return b(parent, viewType);
        }
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == LOADING_VIEW) {
            if (isLoadMore() && !p) {
                p = true;
                loadMoreListener.a();
            }
        } else if (!isSpecial(viewType)) {
            a((e_2) holder, f.get(position - k()));
        }
    }

    /** Header, footer, empty and load-more rows span the whole width of a grid. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isSpecial(getItemViewType(position)) ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    protected e_2 b(ViewGroup parent, int viewType) {
        return contentView != null ? new e_2(contentView) : a(parent, layoutResId);
    }

    protected e_2 a(ViewGroup parent, int layoutResId) {
        return new e_2(a(layoutResId, parent));
    }

    protected View a(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }
}
