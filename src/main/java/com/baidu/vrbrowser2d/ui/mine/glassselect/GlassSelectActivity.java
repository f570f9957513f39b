/*
 * Lets the user pick a VR glasses model from a grid and saves each choice at once; the presenter
 * supplies the names and parameter beans through showGlassList. Every selection replaces the
 * activity result with the saved config's JSON, so the caller receives the last pick whether the
 * user backs out or finishes calibration. The adjust button opens calibration, and a RESULT_OK
 * from it closes this page with that result already set.
 */
package com.baidu.vrbrowser2d.ui.mine.glassselect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.GlassParamBean;
import com.baidu.vrbrowser.common.device.UserDeviceConfig;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.mine.deviceadjust.DeviceAdjustActivity;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 眼镜设置页（我的页面、路由、VR 端进入）。选中的型号立即保存，结果中的 glassInfo 是保存后的眼镜参数，
 * VR 端据此更新配置；校准完成后关闭页面。
 */
public class GlassSelectActivity extends BaseActivity2 implements GlassSelectContract.GlassSelectView {

    private static final int REQUEST_ADJUST = 1; // 校准页面请求码

    private GridView glassList;
    private ImageView glassImageView;
    /**
     * Names fill the grid in order, and each name keys its GlassParamBean in glassInfoMap.
     */
    private List<String> glassNames;
    private HashMap<String, GlassParamBean> glassInfoMap;
    private GlassSelectContract.GlassSelectPresenter presenter;

    @Override
    public void setPresenter(GlassSelectContract.GlassSelectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_glass_select_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glassImageView = (ImageView) findView(R.id.iv_glass_image);
        glassList = (GridView) findView(R.id.list_glass);
        // Single choice mode lets setItemChecked highlight exactly one model.
        glassList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        glassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectGlass(position);
            }
        });
        findView(R.id.do_adjust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(GlassSelectActivity.this, DeviceAdjustActivity.class), REQUEST_ADJUST);
            }
        });
        // 页面来源：我的页面传 2，未传时为 0
        EventBus.getDefault().post(new MinePageStatisticEvent.MinePageSourceEvent(getIntent().getIntExtra("activityFrom", 0)));

        // The presenter is created and asked to load only after the views and listeners are ready,
        // because showGlassList works on the grid.
        setPresenter(new GlassSelectPresenterImpl(this));
        presenter.loadGlassList();
    }

    /**
     * 选中本地保存的型号；没有保存或已不在列表中时选第一个
     */
    @Override
    public void showGlassList(List names, HashMap infoMap) {
        glassNames = names;
        glassInfoMap = infoMap;
        glassList.setAdapter(new ArrayAdapter<String>(this, R.layout.guide_glass_select_list_item, R.id.tv_glass_name, glassNames));
        GlassParamBean saved = CommonModelEntry.getInstance().getUserDeviceConfig().getGlassBean();
        if (!glassNames.isEmpty()) {
            // indexOf returns -1 for a saved name that is no longer listed, and max turns that
            // into 0: a saved model at index 3 selects 3, a removed one selects the first. An
            // empty list selects nothing and leaves the result unset.
            selectGlass(saved == null ? 0 : Math.max(0, glassNames.indexOf(saved.getName())));
        }
    }

    private void selectGlass(int position) {
        glassList.setItemChecked(position, true);
        // Every listed name needs a bean in glassInfoMap, since glass is used below without a null
        // check.
        GlassParamBean glass = glassInfoMap.get(glassNames.get(position));
        UserDeviceConfig config = CommonModelEntry.getInstance().getUserDeviceConfig();
        // The pick is saved before the result is built, so getGlassInfoJson reflects this
        // selection.
        config.saveGlassBean(glass);
        RequestManager.getInstance().displayImage(glass.getPic(), glassImageView);

        Intent data = new Intent();
        data.putExtra("glassInfo", config.getGlassInfoJson());
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled calibration leave the page open.
        if (requestCode == REQUEST_ADJUST && resultCode == RESULT_OK) {
            finish();
        }
    }
}
