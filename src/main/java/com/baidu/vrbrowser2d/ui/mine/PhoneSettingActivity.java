/*
 * Lets the user set the phone screen size, either by picking a labelled inch size from a grid or
 * by typing width and height in millimetres, and saves the result to the user device config. Two
 * fields hold the shared state: useListSelection says which mode is active, and selectedPosition
 * says which grid cell is chosen, with -1 for none. applySelectionMode switches mode, restyles the
 * controls and clears the grid selection when manual mode starts. The grid adapter repaints each
 * cell from selectedPosition. The action bar button runs confirmSize, which validates the input,
 * saves it and finishes the activity.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.ScreenLayout;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.views.CustomToast;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机屏幕尺寸设置页。
 */
public class PhoneSettingActivity extends BaseActivity2 implements View.OnClickListener {

    /**规格列表中的屏幕尺寸数据*/
    String[] screenSizes = new String[]{"4.0吋", "4.5吋", "4.7吋", "5.0吋", "5.1吋", "5.5吋", "5.7吋", "6.0 吋"};
    /**
     * Every change to selectedPosition is followed by notifyDataSetChanged on this adapter, so
     * that convert repaints the highlight.
     */
    ScreenSizeAdapter sizeAdapter;
    /**是否使用列表选择*/
    boolean useListSelection = true;

    /**当前选中的位置*/
    int selectedPosition = -1;

    /**手动输入按钮*/
    Button manualButton;
    EditText widthInput, heightInput;
    TextView widthLabel, heightLabel;
    GridView sizeGrid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionText(getResources().getString(R.string.setting_phone_actiontext));

        manualButton = (Button) findView(R.id.btn_manual);
        manualButton.setOnClickListener(this);
        widthInput = (EditText) findView(R.id.et_w);
        heightInput = (EditText) findView(R.id.et_h);
        widthLabel = (TextView) findView(R.id.text_w);
        heightLabel = (TextView) findView(R.id.text_h);

        sizeGrid = (GridView) findView(R.id.gv_sizes);
        sizeAdapter = new ScreenSizeAdapter(this, Arrays.asList(screenSizes), R.layout.mine_phone_setting_screensize_list_item);
        sizeGrid.setAdapter(sizeAdapter);

        // Restores the last saved setting. A saved preset selects the matching grid cell again,
        // and a saved manual entry switches to manual mode and refills both inputs. A preset flag
        // with an empty inch label restores nothing.
        ScreenLayout screenSizeMeterBean = CommonModelEntry.getInstance().getUserDeviceConfig().getScreenSizeMeterBean();
        if (screenSizeMeterBean != null) {
            if (screenSizeMeterBean.isScreenSelected && !screenSizeMeterBean.strInch.isEmpty()) {
                // 用户选中了规格尺寸
                for (int i = 0; i < Arrays.asList(screenSizes).size(); i++) {
                    // Matches on the full label including the unit; for example a saved "5.5吋"
                    // selects position 5.
                    if (screenSizes[i].equals(screenSizeMeterBean.strInch)){
                        selectedPosition = i;
                        sizeAdapter.notifyDataSetChanged();
                    }
                }
            } else if(!screenSizeMeterBean.isScreenSelected) {
                // 用户手动输入的尺寸
                applySelectionMode(false);
                widthInput.setText(screenSizeMeterBean.strWidth);
                heightInput.setText(screenSizeMeterBean.strHeight);
            }
        }
        bindListeners();
    }

    @Override
    protected int getAppBarLayoutId() {
        return R.layout.common_simple_appbar;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_phone_setting_activity;
    }

    @Override
    protected void onActionClicked() {
        confirmSize();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the manual button is registered with this listener.
        if(R.id.btn_manual==id) {
            applySelectionMode(false);
        }
    }

    /**
     * 确认当前设置。
     * */
    private void confirmSize(){
        if(useListSelection) {
            // In list mode nothing is saved until a cell is chosen; the error toast leaves the
            // page open.
            if(selectedPosition==-1) {
                CustomToast.makeText(PhoneSettingActivity.this, R.string.setting_phone_errtip_noselect, Toast.LENGTH_SHORT).show();
            } else {
                // 规格模式，计算用户设置参数
                String strInch = (String)sizeAdapter.getItem(selectedPosition);

                EventBus.getDefault().post(new MinePageStatisticEvent.SizeEvent(strInch));

                // 去掉最后的那个单位吋
                strInch = strInch.substring(0, strInch.length()-1);
                // A trailing plus sign is dropped as well; none of the current labels has one.
                if(strInch.endsWith("+")) {
                    strInch = strInch.substring(0, strInch.length()-1);
                }

                // Saves the numeric inch value with the selected flag set to true, together with
                // the full label that onCreate later matches against screenSizes.
                CommonModelEntry.getInstance().getUserDeviceConfig().saveScreenInch(Double.valueOf(strInch), true, (String)sizeAdapter.getItem(selectedPosition));
                finish();
            }
        } else {
            // 手动模式，获取用户输入尺寸
            String strW = widthInput.getText().toString();
            String strH = heightInput.getText().toString();

            // Posted before the empty check, so it fires on every confirm in manual mode, with
            // each value suffixed by mm.
            EventBus.getDefault().post(new MinePageStatisticEvent.ScreenSizeEvent(strH + "mm", strW + "mm"));

            if(strW.isEmpty() || strH.isEmpty()) {
                CustomToast.makeText(PhoneSettingActivity.this, R.string.setting_phone_errtip_nowh, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    double w = Double.valueOf(strW);
                    double h = Double.valueOf(strH);

                    // Inputs are taken as millimetres and divided by 1000, so 65 and 130 become
                    // 0.065 and 0.13. The raw strings are stored too, so onCreate can refill the
                    // fields. A non-numeric entry makes Double.valueOf throw, which shows the
                    // format toast instead of finishing.
                    CommonModelEntry.getInstance().getUserDeviceConfig().saveScreenSize(w/1000.0d, h/1000.0d, false, strW, strH);
                    finish();
                } catch (Exception e) {
                    CustomToast.makeText(PhoneSettingActivity.this, R.string.setting_phone_errtip_errorwhformat, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 绑定监听器
     * */
    private void bindListeners(){
        View.OnFocusChangeListener changeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Focusing either input switches to manual mode, which also clears any grid
                    // selection.
                    applySelectionMode(false);
                }
            }
        };
        widthInput.setOnFocusChangeListener(changeListener);
        heightInput.setOnFocusChangeListener(changeListener);

        sizeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Focus is cleared first so both inputs lose it; a later tap on an input gains
                // focus again, and its listener switches back to manual mode.
                heightInput.clearFocus();
                widthInput.clearFocus();

                applySelectionMode(true);
                selectedPosition = position;

                sizeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 应用模式切换效果
     * */
    private void applySelectionMode(boolean isCurSelectSize){
        useListSelection = isCurSelectSize;
        if(isCurSelectSize) {
            // 使用手机规格模式
            manualButton.setBackgroundResource(R.drawable.unselect_phone_setting_button_state);
            manualButton.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));

            heightInput.setTextColor(getResources().getColor(R.color.color_545960_text_p2));
            widthInput.setTextColor(getResources().getColor(R.color.color_545960_text_p2));

            widthLabel.setTextColor(getResources().getColor(R.color.color_545960_text_p2));
            heightLabel.setTextColor(getResources().getColor(R.color.color_545960_text_p2));
        } else {
            // 使用手动设置模式
            manualButton.setBackgroundResource(R.drawable.select_phone_setting_button_state);
            manualButton.setTextColor(getResources().getColor(R.color.color_545960_text_p2));

            heightInput.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));
            widthInput.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));

            widthLabel.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));
            heightLabel.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));
        }

        // Only leaving list mode drops the selection; switching into list mode keeps
        // selectedPosition for the caller to set.
        if(!isCurSelectSize && selectedPosition!=-1){
            selectedPosition = -1;
            sizeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 规格列表适配器。
     * */
    class ScreenSizeAdapter extends CommonAdapter<String> {
        public ScreenSizeAdapter(Context context, List<String> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, String item) {
            TextView tvScreenSize = (TextView)holder.findView(R.id.tv_screensize);

            tvScreenSize.setText(item);
            // Compares with the holder's position, so a cell looks selected only while its index
            // equals selectedPosition.
            tvScreenSize.setTextColor(getResources().getColor(selectedPosition == holder.getPosition()?  R.color.color_222427_Background : R.color.color_EAEEF4_text_p0));
            tvScreenSize.setBackgroundResource(selectedPosition == holder.getPosition()? R.drawable.select_phone_setting_button_state : R.drawable.unselect_phone_setting_button_state);
        }
    }
}
