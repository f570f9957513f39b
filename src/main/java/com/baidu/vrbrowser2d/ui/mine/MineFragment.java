/*
 * Builds the mine page: a list whose header holds account controls and shortcut entries, above a
 * fixed menu of rows shared through a static list. onCreateView inflates the views, wires header
 * clicks either to the presenter or to direct activity launches, attaches MineAdapter over
 * mineItems, then creates a MinePresenter and starts an update check. onResume asks the presenter
 * to refresh account info. The presenter calls back into updateAccountInfo, the navigateTo methods
 * and setShouldUpdate, and the update flag it sets is passed on when the settings row opens its
 * screen. Because the presenter is created in onCreateView, the view lifecycle has to run before
 * onResume.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.sw.library.base.BaseFragment;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadDbManager;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.mine.AccountInfo.AccountInfoActivity;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoActivity;
import com.baidu.vrbrowser2d.ui.mine.about.AboutActivity;
import com.baidu.vrbrowser2d.ui.mine.bookmark.BookmarkActivity;
import com.baidu.vrbrowser2d.ui.mine.feedback.FeedbackActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GlassSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.login.LoginActivity;
import com.baidu.vrbrowser2d.ui.mine.setting.SettingActivity;
import com.baidu.vrbrowser2d.ui.mine.share.ShareActivity;
import com.baidu.vrbrowser2d.ui.video.VideoCacheActivity;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MineFragment extends BaseFragment implements MineContract.MineViewContract {
    private static final String TAG = "MineFragment";
    private static final String SHOP_URL = "http://vr-shop.example/h5/shop/index.html";
    /**
     * Stays false until the presenter reports a successful update check; read only when the
     * settings row is tapped.
     */
    private boolean shouldUpdate;
    private ListView listView;
    private TextView loginView;
    private TextView accountNameView;
    private ImageView avatarView;
    /**
     * Always replaced in onCreateView, so a presenter passed earlier through setPresenter does not
     * survive view creation.
     */
    private MineContract.MinePresenterContract presenter;
    //导航数据
    private static List<MineItem> mineItems = new ArrayList<MineItem>() {{
        // The list order is the row order. The two division rows split the menu into a shopping
        // and settings group and a feedback and about group. The list is static, so every instance
        // of this fragment shares it.
        add(new MineItem("div",
                MineItem.Category.MINE_PAGE_ITEM_DIVISION,
                MineItem.Type.ITEM_TYPE_DIVISION));
        add(new MineItem("眼镜商城",
                MineItem.Category.MINE_PAGE_ITEM_GLASS_SHOPPING_MAll,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("眼镜设置",
                MineItem.Category.MINE_PAGE_ITEM_GLASS_SETTING,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("设置",
                MineItem.Category.MINE_PAGE_ITEM_SETTING,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("div",
                MineItem.Category.MINE_PAGE_ITEM_DIVISION,
                MineItem.Type.ITEM_TYPE_DIVISION));
        add(new MineItem("问题反馈",
                MineItem.Category.MINE_PAGE_ITEM_FEEDBACK,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("关于我们",
                MineItem.Category.MINE_PAGE_ITEM_ABOUT_US,
                MineItem.Type.ITEM_TYPE_BUTTON));
    }};


    @Override
    public void setPresenter(MineContract.MinePresenterContract presenter) {
        this.attachPresenter(presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, but onCreateView still runs again,
        // so the adapter and presenter are rebuilt each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.mine_fragment, viewGroup, false);
        View header = inflater.inflate(R.layout.mine_list_view_header, listView, false);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks can only arrive after onCreateView has returned, and by then the
                // presenter is set; it opens account info only when the user is logged in.
                presenter.onLoggedInClicked();
            }
        });

        loginView = (TextView) header.findViewById(R.id.login);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, both the statistic event and the login step are skipped.
                if (!NetworkUtils.isNetworkConnected()) {
                    showConnectionFailTips();
                    return;
                }

                if (presenter != null) {
                    EventBus.getDefault().post(new LoginShareStatisticEvent.ShareSourceEvent(2));
                    presenter.onLoginClicked();
                }
            }
        });
        accountNameView = (TextView) header.findViewById(R.id.account_name);
        // The name and the avatar both go through onUserClicked, which picks account info or login
        // from the current login state.
        accountNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onUserClicked();
                }
            }
        });
        avatarView = (ImageView) header.findViewById(R.id.account_avatar_normal);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onUserClicked();
                }
            }
        });
        //我的缓存数
        myCacheView = (View) header.findViewById(R.id.my_cache);
        //本地视频
        localVideoView = (View) header.findViewById(R.id.local_video);
        myBookmarkView = (View) header.findViewById(R.id.my_bookmark);
        myCacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的缓存頁面显示次数统计
                EventBus.getDefault().post(new MinePageStatisticEvent.CachedVideoCount(MinePageStatisticEvent.CachedVideoCount.ClassifyCachedVideoCountTime.ClassifyCachedVideoCountTime_Enter_CachePage, (int) DownloadDbManager.getInstance().getVideoCount()));
                openActivity(VideoCacheActivity.class);
            }
        });

        localVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的本地视频显示次数统计
                EventBus.getDefault().post(new MinePageStatisticEvent.MinePageShowEvent());
                openActivity(LocalVideoActivity.class);
            }
        });

        myBookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("bookmarksource", 2);
                openActivity(BookmarkActivity.class, bundle);
            }
        });

        listView = (ListView) view.findViewById(R.id.mine_list_view);
        // The header is added before setAdapter, and the ListView then wraps the adapter so that
        // position 0 is the header.
        listView.addHeaderView(header);
        MineAdapter itemAdapter = new MineAdapter(getActivity(), mineItems);
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header was added without data, so the wrapping adapter returns null for
                // position 0; the null check ignores header taps. Menu rows sit at list index plus
                // one.
                MineItem item = (MineItem) parent.getAdapter().getItem(position);
                if (item != null) {
                    // Categories with no case here, such as the division rows, do nothing when
                    // tapped.
                    switch (item.category) {
                        case MINE_PAGE_ITEM_GLASS_SETTING:
                            // Offline taps show the connection toast and return before the
                            // statistic is posted or anything is opened.
                            if (!NetworkUtils.isNetworkConnected()) {
                                CustomToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //眼镜设置统计
                            EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_Glass_Calibration));
                            Bundle bundle = new Bundle();
                            bundle.putInt("activityFrom", 2);
                            openActivity(GlassSelectActivity.class, bundle);
                            break;
                        case MINE_PAGE_ITEM_SETTING:
                            Bundle settingBundle = new Bundle();
                            // Hands the latest update-check result to the settings screen; it is
                            // false if the check has not answered yet.
                            settingBundle.putBoolean("should_update", shouldUpdate);
                            openActivity(SettingActivity.class, settingBundle);
                            break;
                        case MINE_PAGE_ITEM_FEEDBACK:
                            if (!NetworkUtils.isNetworkConnected()) {
                                CustomToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //反馈页面统计
                            EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_Feedback));
                            openActivity(FeedbackActivity.class);
                            break;
                        case MINE_PAGE_ITEM_SHARE:
                            openActivity(ShareActivity.class);
                            //分享统计
                            EventBus.getDefault().post(new LoginShareStatisticEvent.LogoutEvent());
                            break;
                        case MINE_PAGE_ITEM_GLASS_SHOPPING_MAll:
                            openGlassShop();
                            break;
                        case MINE_PAGE_ITEM_ABOUT_US:
                            //关于我们统计事件
                            EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_About_Us));
                            openActivity(AboutActivity.class);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Created only after all listeners are wired. checkUpdate starts an asynchronous request
        // whose result comes back later through setShouldUpdate.
        presenter = new MinePresenter(this);
        presenter.checkUpdate();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from login or account screens refreshes the header.
        presenter.refreshAccountInfo();
    }

    public void attachPresenter(MineContract.MinePresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isViewAttached() {
        // The presenter uses this to drop update results that arrive after the fragment has been
        // detached.
        return isAdded();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void updateAccountInfo(boolean isLogin, String nickName, String portraitUrl) {
        // When logged in, the name replaces the login prompt. A portrait URL is loaded into the
        // avatar; an empty or null URL falls back to the default image.
        if (isLogin) {
            accountNameView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            accountNameView.setText(nickName);
            if (!TextUtil.isNullOrEmptyWithoutTrim(portraitUrl)) {
                RequestManager.getInstance().displayImage(portraitUrl, avatarView);
            } else {
                avatarView.setImageResource(R.mipmap.account_avatar_default);
            }

        } else {
            // When logged out, the prompt returns, the name is cleared, and the avatar shows only
            // its background selector because the bitmap is removed.
            loginView.setVisibility(View.VISIBLE);
            accountNameView.setVisibility(View.GONE);
            accountNameView.setText("");
            avatarView.setBackgroundResource(R.drawable.account_btn_selector);
            avatarView.setImageBitmap(null);
        }
    }

    @Override
    public void navigateToLogin() {
        openActivity(LoginActivity.class);
    }

    @Override
    public void navigateToAccountInfo() {
        openActivity(AccountInfoActivity.class);
    }

    @Override
    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    private void openGlassShop() {
        // Offline taps return before the shop statistic is posted.
        if (!NetworkUtils.isNetworkConnected()) {
            showConnectionFailTips();
            return;
        }
        //眼镜商城按钮统计
        EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_GlassShoppingMall));
        // The extras carry the shop page address and display flags for the web view screen.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("webpagesource", 7);
        intent.putExtra("viewUrl", SHOP_URL);
        intent.putExtra("viewTitle", 1);
        intent.putExtra("viewVrButton", 2);
        intent.putExtra("viewMoreButton", 2);
        startActivity(intent);
    }

    public void showConnectionFailTips() {
        CustomToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * These are declared down here but assigned in onCreateView before their listeners are set.
     */
    private View myCacheView;
    private View localVideoView;
    private View myBookmarkView;

}
