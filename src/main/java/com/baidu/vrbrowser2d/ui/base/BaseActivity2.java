/*
 * Supplies the common simple app bar layout, so subclasses supply only their content layout.
 */
package com.baidu.vrbrowser2d.ui.base;

import com.baidu.vrbrowser2d.R;

public abstract class BaseActivity2 extends AppBarActivity {

    @Override
    protected int getAppBarLayoutId() {
        return R.layout.common_simple_appbar;
    }
}
