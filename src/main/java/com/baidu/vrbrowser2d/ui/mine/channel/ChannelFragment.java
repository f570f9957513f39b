/*
 * Debug menu fragment that shows a fixed list of actions in a ListView and dispatches each click
 * on the item's category. Three items store a fixed int under "supply_id", three clear cache or
 * app data, and two copy a device identifier to the clipboard. The clearing actions report back
 * through a size callback, which re-checks the host activity and posts the toast and row update to
 * the UI thread. A separate button opens AutomationActivity. The presenter arrives through
 * setPresenter and is only stored.
 */
package com.baidu.vrbrowser2d.ui.mine.channel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.SystemUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.cachesize.CacheSizeManager;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.mine.MineAdapter;
import com.baidu.vrbrowser2d.ui.mine.MineItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends BaseFragment implements ChannelContract.View2 {
    /**
     * Set through attachPresenter, which rejects null.
     */
    ChannelContract.Presenter presenter;
    private ListView listView;
    /**
     * Built in onCreateView; refreshList and onResume use it, so they depend on the view having
     * been created first.
     */
    private MineAdapter adapter;

    @Override
    public void setPresenter(ChannelContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    /**
     * Takes no arguments, so the fragment carries no Bundle state.
     */
    public static ChannelFragment newInstance() {
        return new ChannelFragment();
    }

    /**
     * The order of the adds sets each row's position; the "div" entries are divider rows, not
     * actions. Each fragment instance builds its own list.
     */
    private final List<MineItem> menuItems = new ArrayList<MineItem>() {
        {
            add(new MineItem("测试环境", MineItem.Category.MINE_PAGE_ITEM_CHANNEL_TEST, MineItem.Type.ITEM_TYPE_BUTTON));
            add(new MineItem("正式环境", MineItem.Category.MINE_PAGE_ITEM_CHANNEL_OFFICIAL, MineItem.Type.ITEM_TYPE_BUTTON));
            add(new MineItem("华为渠道", MineItem.Category.MINE_PAGE_ITEM_CHANNEL_HUAWEI, MineItem.Type.ITEM_TYPE_BUTTON));
            add(new MineItem("div", MineItem.Category.MINE_PAGE_ITEM_DIVISION, MineItem.Type.ITEM_TYPE_DIVISION));
            add(new MineItem("清理部分缓存", MineItem.Category.MINE_PAGE_ITEM_CHANNEL_CLEANCOMMONCACHE, MineItem.Type.ITEM_TYPE_BUTTON));
            add(new MineItem("清理所有缓存", MineItem.Category.MINE_PAGE_ITEM_CHANNEL_CLEANALLCACHE, MineItem.Type.ITEM_TYPE_BUTTON));
            add(new MineItem("置为新用户", MineItem.Category.MINE_PAGE_ITEM_CHANNEL_NEWUSER, MineItem.Type.ITEM_TYPE_BUTTON));
            add(new MineItem("div", MineItem.Category.MINE_PAGE_ITEM_DIVISION, MineItem.Type.ITEM_TYPE_DIVISION));
            add(new MineItem("复制CUID", MineItem.Category.MINE_PAGE_ITEM_CHANNEL_CUID, MineItem.Type.ITEM_TYPE_BUTTON));
            add(new MineItem("复制XUID", MineItem.Category.MINE_PAGE_ITEM_CHANNEL_XUID, MineItem.Type.ITEM_TYPE_BUTTON));
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager attaches the returned view to
        // the container.
        View root = inflater.inflate(R.layout.mine_channel_frag, container, false);

        listView = (ListView) root.findViewById(R.id.channel_list_view);
        // The adapter is given menuItems directly, so changes to that list show up on the next
        // notifyDataSetChanged.
        adapter = new MineAdapter(getActivity(), menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // The item comes from the adapter by position; the null check ignores clicks on
                // positions that have no item.
                final MineItem mineItem = (MineItem) parent.getAdapter().getItem(position);
                if (mineItem != null) {
                    // This may be null for rows without a value text, such as dividers, which is
                    // why the callbacks below check it before writing.
                    final TextView textView = (TextView) view.findViewById(R.id.mine_item_button_value);
                    // Divider rows and any category not listed fall through to default and do
                    // nothing.
                    switch (mineItem.category) {
                        case MINE_PAGE_ITEM_CHANNEL_TEST:
                            // Only the stored value changes here; the running app keeps its
                            // current environment, as the toast warns.
                            PreferenceHelper.getInstance().putInt("supply_id", 0);
                            Toast.makeText(getActivity(), "已为您切换为测试环境，重启app后生效！", Toast.LENGTH_LONG).show();
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_OFFICIAL:
                            PreferenceHelper.getInstance().putInt("supply_id", 12345);
                            Toast.makeText(getActivity(), "已为您切换为正式环境，重启app后生效！", Toast.LENGTH_LONG).show();
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_HUAWEI:
                            PreferenceHelper.getInstance().putInt("supply_id", 10004);
                            Toast.makeText(getActivity(), "已为您切换为华为渠道，重启app后生效！", Toast.LENGTH_LONG).show();
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_CLEANCOMMONCACHE:
                            // The result arrives in a callback. By then the fragment may have been
                            // detached, so getActivity can return null, and the callback returns
                            // early without touching the UI.
                            CommonModelEntry.getInstance().getCacheDataManager().clearCache(new CacheSizeManager.SizeCallback() {
                                @Override
                                public void onSizeCalculated(long cleanSize, String formatSize) {
                                    final Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    // The row text and the toast are view work, so they are posted
                                    // to the UI thread rather than run in the callback's own
                                    // context.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (textView != null) {
                                                textView.setText("无");
                                            }
                                            // Called with no arguments, format just returns the
                                            // literal unchanged.
                                            String logTemp = String.format("已为您清理缓存！");
                                            Toast.makeText(activity, logTemp, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_CLEANALLCACHE:
                            // Same callback pattern as the partial clean, but it calls
                            // clearAppData and shows a different message.
                            CommonModelEntry.getInstance().getCacheDataManager().clearAppData(new CacheSizeManager.SizeCallback() {
                                @Override
                                public void onSizeCalculated(long cleanSize, String formatSize) {
                                    final Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (textView != null) {
                                                textView.setText("无");
                                            }
                                            String logTemp = String.format("已为您清理所有缓存，重启app后生效！");
                                            Toast.makeText(activity, logTemp, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_NEWUSER:
                            // Makes the same clearAppData call as "clear all cache". It differs
                            // only in the message, which includes the freed size, and it leaves
                            // the row text unchanged.
                            CommonModelEntry.getInstance().getCacheDataManager().clearAppData(new CacheSizeManager.SizeCallback() {
                                @Override
                                public void onSizeCalculated(long cleanSize, final String formatSize) {
                                    final Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The two literals are joined first, then %s is
                                            // replaced by formatSize, the freed size as text
                                            // supplied by the callback.
                                            String logTemp = String.format("已还原为新用户，并清理所有缓存" + "共计：%s，重启app后生效！", formatSize);
                                            Toast.makeText(activity, logTemp, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_CUID:
                            String cuid = SystemUtils.getCuid();
                            // "cuid" is only the clip's label; the identifier itself is the clip
                            // text.
                            copyToClipboard("cuid", cuid);
                            Toast.makeText(getActivity(), "已为您复制到剪贴板！", Toast.LENGTH_LONG).show();
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_XUID:
                            String xuid = ReportManager.getInstance().getXuid();
                            copyToClipboard("xuid", xuid);
                            Toast.makeText(getActivity(), "已为您复制到剪贴板！", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // This button lives in the fragment layout, outside the list, so it is wired separately
        // from the item listener.
        Button openAutomation = (Button) root.findViewById(R.id.open_automation);
        openAutomation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AutomationActivity.class);
            }
        });

        return root;
    }

    /**
     * Uses the host activity's clipboard service, so it needs the fragment attached; getActivity
     * returns null once it is detached. The name becomes the clip label and content the plain
     * text.
     */
    private void copyToClipboard(String name, String content) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(name, content);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void refreshList() {
        // Redraws the rows from the same list; nothing is reloaded.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on each resume, so any values the adapter reads at bind time are
        // refreshed after returning from another screen.
        adapter.notifyDataSetChanged();
    }

    /**
     * Null is rejected by Preconditions.
     */
    public void attachPresenter(ChannelContract.Presenter presenter) {
        Preconditions.checkNotNull(presenter);
        // A later call replaces the earlier presenter.
        this.presenter = presenter;
    }

    @Override
    public boolean isViewAdded() {
        // True only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void closeActivity() {
        // Finishes the host activity, so it needs the fragment attached; getActivity is null after
        // detach.
        getActivity().finish();
    }
}
