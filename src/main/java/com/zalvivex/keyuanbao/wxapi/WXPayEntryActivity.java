/*
 * The activity WeChat opens with a pay result. onCreate and onNewIntent both hand the intent to
 * the SDK's handleIntent, which calls onResp. An intent the SDK does not handle closes the
 * activity at once.
 */
package com.zalvivex.keyuanbao.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvivex.keyuanbao.base.BaseActivity;

/** WeChat's pay result lands here: errCode 0 broadcasts 支付成功 inside the app, anything else tells the user; then it closes. */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes any later getIntent() return the newest pay result instead of the first
        // one.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // setPackage limits the 支付成功 broadcast to receivers inside this app.
            sendBroadcast(new Intent("支付成功").setPackage(getPackageName()));
        } else {
            showToast("支付失败，请检查");
        }
        // The activity closes after both outcomes, so it never stays on screen.
        finish();
    }
}
