/*
 * Shows the glass models for the guide flow in a grid, keeps one selected index, and saves the
 * chosen model before calibrating or leaving. onCreate builds the presenter, whose callback
 * reaches showGlassList; that sets the adapter and detail map and picks the starting index from
 * the locally saved glass. selectedPosition is shared by the click handlers, the image loader and
 * the adapter's row styling. Confirming goes through an audio permission step to the adjust
 * screen. An OK result from that screen, or the close button, ends this screen and launches the
 * Unity side with the original extras.
 */
package com.baidu.vrbrowser2d.ui.mine.glassselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.GlassParamBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.AudioPermissionUtils;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.mine.deviceadjust.DeviceAdjustActivity;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchManager;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 引导流程中的眼镜型号选择页面
 */
public class GuideGlassSelectActivity extends BaseActivity implements View.OnClickListener,
        GlassSelectContract.GlassSelectView {
    private static String TAG = "GuideGlassSelectActivity";

    GlassListAdapter glassAdapter; // 眼镜型号adapter
    GridView glassList; // 眼镜型号列表
    Button adjustButton;// 开始校准按钮
    ImageView glassImageView; // 眼镜样图
    LinearLayout networkFailLayout; //  网络异常、请求失败布局
    /**
     * Index into the adapter's names; -1 means nothing can be picked, which happens when the
     * loaded list is empty.
     */
    int selectedPosition = 0; // 选中眼镜索引
    ImageButton closeButton;
    /**
     * Kept from the launching intent so the same extras can be passed to the Unity launch after
     * this screen finishes.
     */
    Bundle extras;

    private static int REQUEST_ADJUST = 1; // 校准页面请求码

    private GlassSelectContract.GlassSelectPresenter presenter;
    // 保存眼镜型号和详细信息的对应关系
    private HashMap<String, GlassParamBean> glassDetailInfoMap;

    @Override
    public void setPresenter(GlassSelectContract.GlassSelectPresenter presenter) {
        // 设置Presenter
        attachPresenter(presenter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_glass_select_activity);
        extras = getIntent().getExtras();
        glassImageView = (ImageView) findView(R.id.iv_glass_image_guide);
        glassList = (GridView) findView(R.id.list_glass);
        initViews();

        // Assigned directly rather than through setPresenter; loadGlassList answers through
        // showGlassList once the online data arrives.
        presenter = new GlassSelectPresenterImpl(this);
        presenter.loadGlassList();
        EventBus.getDefault().post(new MinePageStatisticEvent.MinePageSourceEvent(1));

        // Records that the glass select screen has been opened.
        PreferenceHelper.getInstance().putInt(PreferenceKeys.FIRST_OPEN_GLASS_SELECT, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, not only on create, so coming back after connectivity changes
        // swaps the list and failure layout and toggles the button.
        if (!NetworkUtils.isNetworkConnected()) {
            glassList.setVisibility(View.GONE);
            networkFailLayout.setVisibility(View.VISIBLE);
            adjustButton.setEnabled(false);
        } else {
            glassList.setVisibility(View.VISIBLE);
            networkFailLayout.setVisibility(View.GONE);
            adjustButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug(TAG, String.format("onActivityResult, result=%d", resultCode));
        // Only the adjust screen's OK result leaves; a cancel keeps the user here to pick again.
        if (requestCode == REQUEST_ADJUST) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
                UnityLaunchManager.getInstance().launch(this, extras, -1);
            }
        }
    }

    /**
     * 展示眼镜列表
     *
     * @param glassNames    眼镜型号列表
     * @param glassInfoMap  眼镜型号和详细信息的关联
     */
    @Override
    public void showGlassList(List glassNames, HashMap glassInfoMap) {
        // 展示眼镜型号列表
        glassAdapter = new GlassListAdapter(this, glassNames, R.layout.guide_glass_select_list_item);
        // Each arrival of results replaces the adapter; the map is stored right after so
        // loadGlassImage sees both together.
        glassList.setAdapter(glassAdapter);
        glassDetailInfoMap = glassInfoMap;

        // 检查是否存在眼镜型号信息被保存到本地
        // 如果存在且在列表中, 则选中该型号; 如果存在但不在列表中则选择最后一个型号; 如果不存在则默认选择第一个型号, 即Index=0.
        boolean hasGlassBefore = false;
        // Names are compared, not beans. Example: saved "A" with list ["B","A"] selects 1; saved
        // "C" missing from a three-item list selects 2. An empty list gives -1, which both
        // loadGlassImage and the adjust button reject.
        GlassParamBean glassBean = CommonModelEntry.getInstance().getUserDeviceConfig().getGlassBean();
        if (glassBean != null) {
            Logger2.debug(TAG, "glass bean info exist in local: " +
                    glassBean.toString());

            // 检查本地保存的眼镜型号是否存在于当前返回的眼镜list中(按名称比较)
            for (int i = 0; i < glassNames.size(); i++) {
                if (glassNames.get(i).equals(glassBean.getName())) {
                    // 更新当前的选择
                    selectedPosition = i;
                    // Redraws the rows so the restored index gets the selected styling.
                    glassAdapter.notifyDataSetChanged();

                    Logger2.debug(TAG, "glass bean founded in current db. glass info:" +
                            glassBean.toString());

                    hasGlassBefore = true;
                    break;
                }
            }

            // 虽然曾经使用过某款眼镜，但是眼镜信息已经不在当前列表中，则按照最后一个眼镜作默认处理
            if (!hasGlassBefore) {
                Logger2.debug(TAG, "glass bean not found in current db. take others as default.");
                selectedPosition = glassNames.size() - 1; // 默认选择最后一个
            }
        } else {
            // 第一次使用启动
            selectedPosition = 0;
            Logger2.debug(TAG, "no glass bean info exist, use default selected id 0");
        }

        // Shows the picture for whichever index was settled on above.
        loadGlassImage();
    }

    public void attachPresenter(GlassSelectContract.GlassSelectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.do_adjust) {
            // 开始校准
            if (selectedPosition == -1) {
                Logger2.debug(TAG, "cur glass id is -1");
            } else if (presenter != null && glassAdapter != null &&
                    selectedPosition < glassAdapter.getCount()) {
                // Saves the bean looked up by the selected name so later sessions use it; the
                // upper bound check above keeps the index within the current adapter.
                CommonModelEntry.getInstance().getUserDeviceConfig()
                        .saveGlassBean(glassDetailInfoMap.get(glassAdapter.getItem(selectedPosition)));
                EventBus.getDefault().post(new MinePageStatisticEvent.GlassCalibration((String) glassAdapter.getItem(selectedPosition),
                        MinePageStatisticEvent.GlassCalibration.GlassCalibrationTime.GlassCalibrationTime_Startup));

                // The flag is written after the first permission attempt; once set, the adjust
                // screen opens without going through the permission step.
                if (hasRequestedAudioPermission()) {
                    startAdjustActivity();
                } else {
                    startAdjustWithPermission();
                }
            }
        }
        // Close saves the selection only when the index is valid, then leaves for Unity even if
        // nothing is selected or the device is offline.
        if (id == R.id.close_img) {
            // 更新本地眼镜型号
            if (presenter != null && glassAdapter != null &&
                    selectedPosition >= 0 && selectedPosition < glassAdapter.getCount()) {
                CommonModelEntry.getInstance().getUserDeviceConfig()
                        .saveGlassBean(glassDetailInfoMap.get(glassAdapter.getItem(selectedPosition)));
            }

            finish();
            UnityLaunchManager.getInstance().launch(this, extras, -1);
        }
    }

    /**
     * Reads the flag written by startAdjustWithPermission; 1 means a request has already been
     * made.
     */
    private boolean hasRequestedAudioPermission() {
        int res = PreferenceHelper.getInstance().getInt(PreferenceKeys.FIRST_REQUEST_AUDIO_RECORD_PERMISSION);
        return res == 1;
    }

    private void startAdjustWithPermission() {
        if (AudioPermissionUtils.hasAudioPermission(this)) {
            startAdjustActivity();

        } else { // 无权限
            AudioPermissionUtils.requestAudioPermission(this);
        }

        // Written whether or not the permission was already held, so this path runs only on the
        // first confirm.
        PreferenceHelper.getInstance().putInt(PreferenceKeys.FIRST_REQUEST_AUDIO_RECORD_PERMISSION, 1);
    }

    private void startAdjustActivity() {
        Intent intent = new Intent(this, DeviceAdjustActivity.class);

        startActivityForResult(intent, REQUEST_ADJUST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 0 opens the adjust screen; every other code is handed to the base class.
        switch (requestCode) {
            case 0:
                startAdjustActivity();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initViews() {
        adjustButton = (Button) findView(R.id.do_adjust);
        adjustButton.setOnClickListener(this);
        closeButton = (ImageButton) findView(R.id.close_img);
        closeButton.setOnClickListener(this);
        networkFailLayout = (LinearLayout) findView(R.id.common_network_fail);
        // 设置眼镜型号的列表点击事件
        glassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row moves the selection, redraws all rows so old and new swap styles,
                // and loads that model's picture.
                selectedPosition = position;
                glassAdapter.notifyDataSetChanged();

                loadGlassImage();
            }
        });
    }

    /**
     * 加载眼镜图片
     */
    private void loadGlassImage() {
        // Guards against taps before results arrive and against the -1 index from an empty list.
        if (glassDetailInfoMap == null || glassAdapter == null ||
                selectedPosition < 0 || selectedPosition >= glassAdapter.getCount()) {
            Logger2.debug(TAG, "invalid mGlassDetailInfoMap!");
            return;
        }

        // Looks the bean up by the name at the index, so the map must hold every name the adapter
        // shows.
        final String glassImageUrl = glassDetailInfoMap.get(
                glassAdapter.getItem(selectedPosition)).getPic();
        Logger2.debug(TAG, String.format("glassImageUrl is:%s, imageView :%s",
                glassImageUrl, glassImageView));
        RequestManager.getInstance().displayImage(glassImageUrl, glassImageView);
    }

    /**
     * Rows are styled from the activity's selectedPosition, so any change to it needs
     * notifyDataSetChanged to take effect.
     */
    class GlassListAdapter extends CommonAdapter<String> {

        public GlassListAdapter(Context context, List<String> mDatas,
                                int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, String glassName) {
            final TextView tvGlassName = (TextView) holder.findView(R.id.tv_glass_name);
            if (tvGlassName != null) {
                tvGlassName.setText(glassName);
                tvGlassName.setBackgroundResource(selectedPosition == holder.getPosition()
                        ? R.drawable.select_device_adjust_button_state
                        : R.drawable.unselect_device_adjust_button_state);
                tvGlassName.setTextColor(selectedPosition == holder.getPosition()
                        ? getResources().getColor(R.color.color_FFFFFF_text_on_pic)
                        : getResources().getColor(R.color.color_878B93_text_p1));
            }

            // The selected row scrolls a long name as a marquee, which needs setSelected(true);
            // other rows are cut in the middle.
            if (selectedPosition == holder.getPosition()) {
                tvGlassName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvGlassName.setSelected(true);
            } else {
                tvGlassName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvGlassName.setSelected(false);
            }
        }
    }
}
