/*
 * Shows the settings list, a logout button and a privacy link, and forwards taps to a presenter
 * bound through setPresenter. The list starts with three rows, and onCreateView appends a
 * check-update row; that row gets a tip view when the host intent carries should_update.
 * Screen-size and update taps need a network connection. The storage row opens a
 * StorageDialogFragment that shares this fragment's presenter. The presenter calls back through
 * the view methods to refresh the list, show errors, open the privacy page or finish the host.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.vrbrowser.appmodel.model.account.UserManager;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.mine.MineAdapter;
import com.baidu.vrbrowser2d.ui.mine.MineItem;
import com.baidu.vrbrowser2d.ui.mine.PhoneSettingActivity;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends BaseFragment implements MineContract.MineViewContract {
    /**
     * Fragment-manager tag that showStorageDialog uses to find an existing storage dialog before
     * it creates one.
     */
    private static String STORAGE_DIALOG_TAG = "storageSelect";
    private ListView listView;
    private Button logoutButton;
    private TextView privacyView;
    private MineAdapter adapter;
    /**
     * Set through bindPresenter, which SettingPresenter's constructor reaches via setPresenter; it
     * is null until then.
     */
    MineContract.MinePresenterContract presenter;

    /**
     * A null presenter is passed on to bindPresenter's check.
     */
    @Override
    public void setPresenter(MineContract.MinePresenterContract o) {
        bindPresenter(o);
    }
    /**
     * Double-brace initialization fills the list through an anonymous ArrayList subclass with the
     * screen-size row, the Wi-Fi cache switch row and the storage row. The update row is appended
     * after these three in onCreateView.
     */
    private final List<MineItem> menuItems = new ArrayList<MineItem>() {
        {
            add(new MineItem("\u624b\u673a\u5c4f\u5e55\u5c3a\u5bf8\u8bbe\u7f6e",
                    MineItem.Category.MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING,
                    MineItem.Type.ITEM_TYPE_BUTTON));
            add(new MineItem("\u4ec5\u5728WIFI\u4e0b\u79bb\u7ebf\u7f13\u5b58",
                    MineItem.Category.MINE_PAGE_ITEM_CACHE_OFFLINE_IN_WIFI,
                    MineItem.Type.ITEM_TYPE_SWITCH));
            add(new MineItem("\u7f13\u5b58\u8def\u5f84",
                    MineItem.Category.MINE_PAGE_ITEM_STORAGE,
                    MineItem.Type.ITEM_TYPE_BUTTON));
        }
    };

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A missing should_update extra counts as false, which gives the plain update row.
        Intent intent = getActivity().getIntent();
        if (intent.getBooleanExtra("should_update", false)) {
            // Show a "new version" tip on the right side of the update item
            View rightValueView = inflater.inflate(R.layout.mine_new_version_tips, null);
            menuItems.add(new MineItem("\u68c0\u67e5\u66f4\u65b0",
                    MineItem.Category.MINE_PAGE_ITEM_CHECK_UPDATE,
                    MineItem.Type.ITEM_TYPE_BUTTON, rightValueView));
        } else {
            menuItems.add(new MineItem("\u68c0\u67e5\u66f4\u65b0",
                    MineItem.Category.MINE_PAGE_ITEM_CHECK_UPDATE,
                    MineItem.Type.ITEM_TYPE_BUTTON));
        }
        View root = inflater.inflate(R.layout.mine_setting_frag, container, false);
        listView = (ListView) root.findViewById(R.id.setting_list_view);
        logoutButton = (Button) root.findViewById(R.id.logout);
        // The logout button shows only for a logged-in user, and its visibility also decides the
        // privacy link's margin further down.
        if (UserManager.getInstance().isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
        adapter = new MineAdapter(getActivity(), menuItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Rows are looked up through the adapter, and a null item ends the click with no
                // action.
                MineItem item = (MineItem) parent.getAdapter().getItem(position);
                if (item == null) {
                    return;
                }
                switch (item.category) {
                    case MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING:
                        // Without a connection a toast is shown and the method returns before the
                        // statistics event is posted, so only taps that go ahead are counted.
                        if (!NetworkUtils.isNetworkConnected()) {
                            CustomToast.makeText(getActivity(),
                                    R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_Phone_Setting));
                        openActivity(PhoneSettingActivity.class);
                        break;
                    case MINE_PAGE_ITEM_CHECK_UPDATE:
                        if (!NetworkUtils.isNetworkConnected()) {
                            CustomToast.makeText(getActivity(),
                                    R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_Update));
                        Preconditions.checkNotNull(presenter);
                        presenter.onCheckUpdateClicked();
                        break;
                    // The storage row has no network check; it reports the tap and opens the
                    // selection dialog.
                    case MINE_PAGE_ITEM_STORAGE:
                        showStorageDialog();
                        break;
                    // Other categories, including the Wi-Fi cache switch row, get no handling
                    // here.
                    default:
                        break;
                }

            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLogoutClicked();
            }
        });
        privacyView = (TextView) root.findViewById(R.id.privacy_declaration);
        privacyView.setClickable(true);

        // When the logout button is gone, the privacy text takes its spacing as a bottom margin
        // instead. The cast needs the parent layout to supply margin layout params.
        if (logoutButton.getVisibility() != View.VISIBLE) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) privacyView.getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.privacy_declaration_spacing);
            privacyView.setLayoutParams(layoutParams);
        }
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A privacy tap is dropped while no presenter is bound.
                if (presenter != null) {
                    presenter.onPrivacyClicked();
                }
            }
        });

        return root;
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows on every resume, in the same way as refreshList.
        adapter.notifyDataSetChanged();
    }

    public void bindPresenter(MineContract.MinePresenterContract presenter) {
        Preconditions.checkNotNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public boolean isViewAdded() {
        return isAdded();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void finishHost() {
        getActivity().finish();
    }

    /**
     * The presenter hears of the tap before the dialog exists. An existing dialog found by tag is
     * reused with the presenter it already holds, and only a new dialog is given the presenter.
     * Show is skipped while the dialog is already added, so repeated taps open a single dialog.
     */
    public void showStorageDialog() {
        presenter.onStorageItemClicked();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        StorageDialogFragment storageDialog = (StorageDialogFragment)fm.findFragmentByTag(STORAGE_DIALOG_TAG);
        if (storageDialog == null) {
            storageDialog = new StorageDialogFragment();
            storageDialog.setPresenter(presenter);
        }
        if (!storageDialog.isAdded()) {
            storageDialog.show(fm, STORAGE_DIALOG_TAG);
        }
    }

    @Override
    public void showConnectionError() {
        CustomToast.makeText(getActivity(), R.string.connection_fail_tips,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openWebPage(@Nullable String url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("viewUrl", url);
        intent.putExtra("webpagesource", 7);
        startActivity(intent);
    }
}
