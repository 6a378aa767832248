package com.zalvivex.keyuanbao.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvivex.keyuanbao.R;

/** Bottom sheet with the amount to pay and two choices, WeChat Pay and Alipay; a choice closes it and is reported. */
public class BottomSheetPayDialog extends BottomSheetDialog implements View.OnClickListener {

    public interface ClickListener {
        void onClick(boolean isWeChat);
    }

    private final ClickListener listener;

    public BottomSheetPayDialog(Context context, String amount, ClickListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_bottom_pay);
        ((TextView) findViewById(R.id.tv_amount)).setText("¥ " + amount);
        findViewById(R.id.tv_wechat).setOnClickListener(this);
        findViewById(R.id.tv_alipay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        listener.onClick(v.getId() == R.id.tv_wechat);
    }
}
