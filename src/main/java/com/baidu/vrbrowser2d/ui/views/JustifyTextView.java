/*
 * A TextView that turns on inter-word justification where the platform supports it and reports
 * whether its text was cut. After each draw it calls an optional listener with the same canvas,
 * after the text has been drawn.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的文本；能告诉调用方文字是否超出了最大行数，每次绘制后回调 OnDrawListener
 */
public class JustifyTextView extends TextView {

    public interface OnDrawListener {
        void onDraw(Canvas canvas);
    }

    private OnDrawListener onDrawListener;

    public JustifyTextView(Context context) {
        this(context, null);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Justification mode exists from API 26 (O); older versions keep the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    public void setOnDrawListener(OnDrawListener listener) {
        this.onDrawListener = listener;
    }

    /**
     * 排版后的行数多于最大行数，或最后一行被省略时为 true；尚未排版时为 false
     */
    public boolean isOverflowed() {
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        // Either check is enough: more lines than the limit, or an ellipsis on the last line;
        // maxLines 2 with 2 laid-out lines and an ellipsized second line gives true.
        return lines > getMaxLines() || (lines > 0 && layout.getEllipsisCount(lines - 1) > 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (onDrawListener != null) {
            onDrawListener.onDraw(canvas);
        }
    }
}
