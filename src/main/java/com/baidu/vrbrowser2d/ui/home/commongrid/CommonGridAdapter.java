/*
 * Base grid adapter that remembers the ids of the items it has shown and drops repeats from
 * appended pages. The b_ override calls super and then rebuilds the id set from the given list.
 * The b override filters the incoming list against that set, appends the survivors to f, notifies
 * the inserted range, and asks the data loader for another page when fewer than six survive.
 * Subclasses provide the view holders, and a data loader must be set through setDataLoader for the
 * refill request to happen.
 */
package com.baidu.vrbrowser2d.ui.home.commongrid;

import android.view.View;

import com.b.a.a.a.c_2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerContract;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CommonGridAdapter extends c_2<VideoDetailBean> {

    public CommonGridAdapter(int layoutResId, List<VideoDetailBean> data) {
        super(layoutResId, data);
    }

    public CommonGridAdapter(List<VideoDetailBean> data) {
        super(data);
    }

    public CommonGridAdapter(View contentView, List<VideoDetailBean> data) {
        super(contentView, data);
    }

    /**
     * Optional; when it is null, the short-page refill in b is skipped.
     */
    private RecyclerContract.DataLoader dataLoader;

    public void setDataLoader(RecyclerContract.DataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    /**
     * Each id is added as soon as its item is kept, so duplicates inside one incoming page are
     * dropped as well.
     */
    private final Set<Integer> loadedIds = new HashSet<>();

    @Override
    public void b_(List<VideoDetailBean> newData) {
        super.b_(newData);
        // Cleared before re-adding, so ids from an earlier list don't filter out items of the new
        // one.
        loadedIds.clear();
        for (VideoDetailBean item : newData) {
            loadedIds.add(item.getId());
        }
    }

    @Override
    public void b(List<VideoDetailBean> newData) {
        ArrayList<VideoDetailBean> filteredData = new ArrayList<>();
        for (VideoDetailBean item : newData) {
            if (!loadedIds.contains(item.getId())) {
                filteredData.add(item);
                loadedIds.add(item.getId());
            }
        }
        //当过滤后数据小于6个则尝试再次加载更多的数据
        if (filteredData.size() < 6 && dataLoader != null) {
            dataLoader.loadMore();
        }
        // Read before addAll so the notification starts at the first new item; with 18 existing
        // items and 5 kept, this gives notifyItemRangeInserted(18, 5).
        final int newIndex = f.size();
        f.addAll(filteredData);

        //  通过反射读取基类私有的加载状态字段
        try {
            Field field = c_2.class.getDeclaredField("a");
            Field field2 = c_2.class.getDeclaredField("p");
            field.setAccessible(true);
            field2.setAccessible(true);
            // "p" is set to false only when "a" reads true; any failure here is printed, and the
            // insert notification below still runs.
            if (field.getBoolean(this)) {
                field2.setBoolean(this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyItemRangeInserted(newIndex, filteredData.size());
    }

    /**
     * 通过反射关闭基类的加载更多状态标志
     */
    @Override
    public void a() {
        // Both fields sit in one try block, so a failure on "a" leaves "p" unchanged.
        try {
            Field field = c_2.class.getDeclaredField("a");
            field.setAccessible(true);
            field.setBoolean(this, false);
            Field field2 = c_2.class.getDeclaredField("p");
            field2.setAccessible(true);
            field2.setBoolean(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
