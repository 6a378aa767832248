/*
 * Collects a name, phone number and verification code behind a loading overlay. onClick routes
 * three buttons: back finishes the activity, get-code shows the overlay, and confirm checks the
 * three fields in order before showing it. The status bar mode is set in onStart, so it is
 * reapplied each time the screen becomes visible.
 */
package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mario.library.drawable.DouYinLoadingDrawable;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.utils.UtilsStyle;

public class LiteAccountActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout llLoadingView;
    EditText etName,etPhone,etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lite_account);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_getcode).setOnClickListener(this);
        llLoadingView = findViewById(R.id.ll_loadingView);
        ImageView imageView = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
        imageView.setImageDrawable(drawable);
        // The drawable is started once at creation and keeps animating; whether it is seen depends
        // only on the overlay's visibility.
        drawable.start();
        etName=findViewById(R.id.et_name);
        etPhone=findViewById(R.id.et_phone);
        etCode=findViewById(R.id.et_code);


    }
    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_getcode:
                llLoadingView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_confirm:
                // Checks run name, phone, code and stop at the first empty one, so with the name
                // filled and the other two empty only the phone prompt appears. Only length is
                // checked, so input of spaces alone passes.
                if (etName.getText().length()==0){
                    showToast("请输入名称");
                    return;
                }
                if (etPhone.getText().length()==0){
                    showToast("请输入手机号");
                    return;
                }
                if (etCode.getText().length()==0){
                    showToast("请输入验证码");
                    return;
                }
                llLoadingView.setVisibility(View.VISIBLE);
                break;
        }
    }


}
