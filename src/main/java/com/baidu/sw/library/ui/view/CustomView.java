/*
 * A plain View subclass that adds nothing beyond its code-only and XML-inflation constructors.
 */
package com.baidu.sw.library.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CustomView extends View {
  public CustomView(Context context, AttributeSet set) {
    super(context, set);
  }

  public CustomView(Context context) {
    super(context);
  }
}
