/*
 * Shows a fixed layout and reapplies the status bar mode through UtilsStyle each time the screen
 * becomes visible.
 */
package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;

import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.utils.UtilsStyle;

public class LetAccountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_let_account);

    }
    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);

    }

}
