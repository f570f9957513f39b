/*
 * Collects feedback text and optional contact info and submits them by posting a statistics event
 * on the default EventBus. After posting, the page thanks the user and closes itself.
 */
package com.baidu.vrbrowser2d.ui.mine.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.views.CustomToast;

import org.greenrobot.eventbus.EventBus;

/**
 * 问题反馈页：反馈内容和联系方式随统计上报（MinePageStatisticEvent.FeedbackEvent）提交。
 */
public class FeedbackActivity extends BaseActivity2 {

    /** 反馈来源：我的页面 */
    private static final int FEEDBACK_SOURCE_MINE = 1;

    private EditText contentInput;
    private EditText contactInput;

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_feedback_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentInput = (EditText) findView(R.id.feedback_content);
        contactInput = (EditText) findView(R.id.feedback_contact);
        // The base class's action text becomes the submit label; taps on it arrive in
        // onActionClicked.
        setActionText(getString(R.string.feedback_submit));
    }

    /**
     * 提交：内容为空时只提示
     */
    @Override
    protected void onActionClicked() {
        // Content is trimmed first, so input made only of spaces counts as empty and the page
        // stays open.
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CustomToast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Contact is trimmed as well but may be empty, because nothing checks it.
        EventBus.getDefault().post(new MinePageStatisticEvent.FeedbackEvent(FEEDBACK_SOURCE_MINE, content,
                contactInput.getText().toString().trim()));
        CustomToast.makeText(this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
        finish();
    }
}
