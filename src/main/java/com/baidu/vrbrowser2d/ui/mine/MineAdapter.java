/*
 * Backs the rows of the mine-page list: getView picks a layout from each item's type ordinal,
 * reuses the recycled row through ViewHolder and hands it to bindItem. Button rows get an optional
 * icon, a text margin, a divider and a right-hand value whose source depends on the item's
 * category. The switch row mirrors and writes the Wi-Fi-only download preference. The items list
 * belongs to the caller, and an item's rightValueView is a single view that bindItem moves between
 * recycled rows, so binding one row can change another.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.ConvertUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.ScreenLayout;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser2d.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MineAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so positions index straight into the caller's list; null
     * entries are tolerated by getItemViewType and bindItem.
     */
    private final List<MineItem> items;
    private final Context context;

    public MineAdapter(Context mContext, List<MineItem> mDatas) {
        context = mContext;
        items = mDatas;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MineItem item = items.get(position);
        // A null entry falls back to view type 0, the layout of the first Type constant.
        return item != null ? item.type.ordinal() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // ITEM_TYPE_MAX's ordinal serves as the count, so every real type must be declared before
        // it; ListView requires each getItemViewType result to be below this count.
        return MineItem.Type.ITEM_TYPE_MAX.ordinal();
    }

    public int getLayoutResId(int itemType) {
        return MineItem.getLayoutForType(itemType);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The layout id follows the view type, so a recycled convertView only ever comes from a
        // row with the same layout.
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, getLayoutResId(type), position);
        bindItem(viewHolder, items.get(position));
        return viewHolder.getRootView();
    }

    protected void bindItem(ViewHolder holder, MineItem item) {
        if (item != null) {
            // Stays 0 when the row has no icon view, which puts the text flush left.
            int textViewLeftMargin = 0;
            if (item.type == MineItem.Type.ITEM_TYPE_BUTTON) {
                ImageView imageView = (ImageView) holder.findView(R.id.mine_item_button_icon);
                TextView textView = (TextView) holder.findView(R.id.mine_item_button_text);
                View rowRoot = holder.getRootView();
                // A recycled row may still hold another item's extra view from an earlier bind.
                // Removing those first keeps a foreign view from showing on this row. The current
                // item's own view is left alone because it is re-parented further down.
                for (MineItem other : items) {
                    if (other != null && other != item && other.rightValueView != null
                            && other.rightValueView.getParent() == rowRoot) {
                        ((ViewGroup) rowRoot).removeView(other.rightValueView);
                    }
                }

                if (imageView != null) {
                    if (item.isSwitchable()) {
                        imageView.setVisibility(View.VISIBLE);

                        // Only categories that have an entry in categoryIcons set an image;
                        // otherwise the recycled view keeps its previous picture.
                        if (item.categoryIcons.containsKey(item.category)) {
                            imageView.setImageResource(item.categoryIcons.get(item.category));
                        }

                        // The text is pushed past the icon by 46 dp, versus 16 dp when the icon is
                        // gone.
                        textViewLeftMargin = (int) ConvertUtils.dpToPx(46f);
                    } else {
                        imageView.setVisibility(View.GONE);
                        textViewLeftMargin = (int) ConvertUtils.dpToPx(16f);
                    }
                }

                if (textView != null) {
                    textView.setText(item.name);
                    // This cast requires the text view's parent to be a RelativeLayout. Passing
                    // the params back through setLayoutParams is what triggers the relayout with
                    // the new margin.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                    layoutParams.leftMargin = textViewLeftMargin;
                    textView.setLayoutParams(layoutParams);
                }

                View divider = holder.findView(R.id.mine_list_view_divider);
                if (divider != null) {
                    // INVISIBLE rather than GONE keeps the divider's space, so rows have the same
                    // height either way.
                    divider.setVisibility(item.isArrowVisible() ? View.VISIBLE : View.INVISIBLE);
                }

                TextView value = (TextView) holder.findView(R.id.mine_item_button_value);
                if (value != null) {
                    // Only action items show a value. The category checks below pick where the
                    // text comes from; any other category keeps whatever text the recycled view
                    // held.
                    value.setVisibility(item.isActionItem() ? View.VISIBLE : View.INVISIBLE);
                    if (value.getVisibility() == View.VISIBLE) {
                        if (item.category == MineItem.Category.MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING) {
                            String size = getScreenSizeText();
                            // A null result clears the text.
                            value.setText(size);
                        } else if (item.category == MineItem.Category.MINE_PAGE_ITEM_CHECK_UPDATE) {
                            // 有附加视图时用它替换版本号文本
                            if (item.rightValueView != null) {
                                // A copy of the value's params is resized to 30x16 dp and handed
                                // to the extra view. The extra view then takes the value's place
                                // while the value is GONE.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) value.getLayoutParams());
                                layoutParams.width = (int) ConvertUtils.dpToPx(30f);
                                layoutParams.height = (int) ConvertUtils.dpToPx(16f);
                                value.setVisibility(View.GONE);
                                item.rightValueView.setLayoutParams(layoutParams);

                                // A view can have only one parent and addView throws if it already
                                // has one, so it is detached first, even when the old parent is
                                // this same row.
                                ViewParent parent = item.rightValueView.getParent();
                                if (parent != null) {
                                    ((ViewGroup) parent).removeView(item.rightValueView);
                                }

                                ViewGroup convertView = (ViewGroup) holder.getRootView();
                                // The root is cast to ViewGroup and the extra view is appended as
                                // its last child.
                                convertView.addView(item.rightValueView);
                            } else {
                                value.setVisibility(View.VISIBLE);
                                // For example, a version name of 2.1 is shown as V2.1.
                                String versionName = "V" + getVersionName();
                                value.setText(versionName);
                            }
                        } else if (item.category == MineItem.Category.MINE_PAGE_ITEM_STORAGE) {
                            value.setVisibility(View.VISIBLE);
                            String lastStorage = getStorageLocation();
                            value.setText(lastStorage);
                        } else if (item.category == MineItem.Category.MINE_PAGE_ITEM_CHANNEL_CLEANCOMMONCACHE) {
                            value.setVisibility(View.VISIBLE);
                            // The cache size text comes from the shared cache data manager and is
                            // re-read on every bind.
                            String size = CommonModelEntry.getInstance().getCacheDataManager().getCacheSizeText();
                            value.setText(size);
                        } else if (item.category == MineItem.Category.MINE_PAGE_ITEM_CHANNEL_CLEANALLCACHE) {
                            value.setVisibility(View.VISIBLE);
                            String size = CommonModelEntry.getInstance().getCacheDataManager().getAppDataSizeText();
                            value.setText(size);
                        }
                    }
                }
            } else if (item.type == MineItem.Type.ITEM_TYPE_SWITCH) {

                TextView textView = (TextView) holder.findView(R.id.mine_item_button_text);
                if (textView != null) {
                    textView.setText(item.name);
                }
                // Read on every bind so the switch follows the stored value; it defaults to true
                // when the key has never been written.
                boolean isChecked = PreferenceHelper.getInstance().getBooleanOrDefault
                        (PreferenceKeys.CACHE_ONLY_WHEN_WIFI, true);
                SwitchCompat aSwitch = (SwitchCompat) holder.findView(R.id.switch_wifi);
                // The switch is set before this bind's listener is attached, so the new listener
                // does not fire for the value just loaded.
                aSwitch.setChecked
                        (isChecked);
                // Replaces the listener left by an earlier bind of this recycled switch.
                aSwitch.setOnCheckedChangeListener
                        (new CompoundButton.OnCheckedChangeListener
                                () {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                //free流量  WLAN Only Switch统计
                                EventBus.getDefault().post(new MinePageStatisticEvent.SwitchEvent(isChecked));
                                // Turning Wi-Fi-only on while not on Wi-Fi pauses every waiting or
                                // running download before the new setting is saved.
                                if (isChecked && !NetworkUtils.isWifi()) {
                                    RequestManager.getInstance().pauseAllDownloadTasks();
                                }
                                // Each toggle writes the preference, so the next bind shows the
                                // new state.
                                PreferenceHelper.getInstance().putBoolean(
                                        PreferenceKeys.CACHE_ONLY_WHEN_WIFI,
                                        isChecked);
                            }
                        });
            }
        }
    }

    @Nullable
    private String getScreenSizeText() {
        ScreenLayout screenSizeMeterBean = CommonModelEntry
                .getInstance().getUserDeviceConfig().getScreenSizeMeterBean();
        // Returns null when no screen layout is stored, the chosen inch string when a screen is
        // selected, and a fixed label otherwise.
        return screenSizeMeterBean == null ? null :
                screenSizeMeterBean.isScreenSelected ? screenSizeMeterBean.strInch : "自测尺寸";
    }

    @Nullable
    private String getVersionName() {
        return ApplicationUtils.getVersionName(ProcessUtils.getApplicationContext());
    }

    @Nullable
    private String getStorageLocation() {
        // Maps the phone-storage flag to one of two fixed labels, so the result is never null.
        boolean isPhoneStorage = StorageHelper.getPhoneStorage();
        String lastStorage;
        if (isPhoneStorage) {
            lastStorage = "本机存储";

        } else {
            lastStorage = "外置存储";

        }
        return lastStorage;
    }
}
