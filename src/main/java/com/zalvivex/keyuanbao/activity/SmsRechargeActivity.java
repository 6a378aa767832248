/*
 * Sells three fixed recharge tiers and starts a WeChat or Alipay payment for the chosen one.
 * onClick keeps mark, mPayMoney and the highlighted tier in step, and the confirm button passes
 * mPayMoney to PayHelper.showPayList, whose callback sends mark to SmsRechargeByWeChat or
 * SmsRechargeByAlipay. Both methods post session_id and mark with OkHttp, then branch on
 * resultCode on the UI thread: "06" offers a dialog leading to LoginActivity, "01" either launches
 * the payment SDK or finishes at once, and any other code shows the server message. Payment
 * outcomes come back as broadcasts to payResultReceiver, registered in onCreate and unregistered
 * in onDestroy, which closes the screen on success.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mario.library.drawable.DouYinLoadingDrawable;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.TipDialog;
import com.zalvivex.keyuanbao.helper.BottomSheetPayDialog;
import com.zalvivex.keyuanbao.helper.PayHelper;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.UtilsStyle;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recharge screen with three fixed tiers. A tier click stores its number in mark and its price in
 * mPayMoney. Confirming opens the pay list and then posts the tier to the WeChat or Alipay
 * endpoint. payResultReceiver closes the screen once payment is reported.
 */
public class SmsRechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tier containers that onClick restyles; the selected one gets the tc_bj background and the
     * other two get shape_white.
     */
    RelativeLayout ll_one;
    RelativeLayout ll_tow;
    RelativeLayout ll_three;
    /**
     * Overlay shown while a recharge request is in flight; the result handlers hide it again or
     * hand it to showNetworkError.
     */
    RelativeLayout llLoadingView;

    /**
     * Per-tier texts: the selected tier's level, price, yuanjia and yuan texts turn #ffffff and
     * the other tiers' turn #333333.
     */
    TextView tv_level1;
    TextView tv_price1;
    TextView tv_yuanjia1;
    TextView tv_level2;
    TextView tv_price2;
    TextView tv_yuanjia2;
    TextView tv_level3;
    TextView tv_price3;
    TextView tv_yuanjia3;

    TextView tv_yuan1;
    TextView tv_yuan2;
    TextView tv_yuan3;

    /**
     * Shows the selected amount as "¥ N", kept equal to mPayMoney by each tier case.
     */
    TextView tvMoney;

    /**
     * Tier number 1 to 3, sent as the form field "mark". It starts at 1 to match the default price
     * of 90, so confirming without tapping a tier charges tier 1.
     */
    int mark=1;

    /**
     * Amount handed to the pay list for display; the recharge requests carry only mark, not this
     * value.
     */
    private String mPayMoney = "90";

    /**
     * WeChat API handle, created and registered in onCreate and used by sendReq in the WeChat
     * result handler.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_recharge);
        // The handle is created with a null app id, so the registerApp call below is what binds it
        // to an app id; it must run before any sendReq.
        api = WXAPIFactory.createWXAPI(SmsRechargeActivity.this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // These two action strings must match what the senders broadcast, since payResultReceiver
        // compares them exactly.
        IntentFilter filter = new IntentFilter("支付成功");
        filter.addAction("alipay");
        // From Android 13 on, the flag form is used; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps from reaching payResultReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }

        llLoadingView = findViewById(R.id.ll_loadingView);
        tvMoney = findViewById(R.id.tv_money);

        // The animation is started once here and keeps running, so it shows whenever llLoadingView
        // is made visible.
        DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
        ImageView imageView = findViewById(R.id.iv_shape_loading);
        imageView.setImageDrawable(drawable);
        drawable.start();

        tv_level1 = findViewById(R.id.tv_level1);
        tv_price1 = findViewById(R.id.tv_price1);
        tv_yuanjia1 = findViewById(R.id.tv_yuanjia1);
        tv_level2 = findViewById(R.id.tv_level2);
        tv_price2 = findViewById(R.id.tv_price2);
        tv_yuanjia2 = findViewById(R.id.tv_yuanjia2);
        tv_level3 = findViewById(R.id.tv_level3);
        tv_price3 = findViewById(R.id.tv_price3);
        tv_yuanjia3 = findViewById(R.id.tv_yuanjia3);
        tv_yuan1 = findViewById(R.id.tv_yuan1);
        tv_yuan2 = findViewById(R.id.tv_yuan2);
        tv_yuan3 = findViewById(R.id.tv_yuan3);

        // Listeners are attached by id before the tier fields are assigned below; this order is
        // harmless because no click can be delivered until onCreate returns.
        findViewById(R.id.ll_one).setOnClickListener(this);
        findViewById(R.id.ll_tow).setOnClickListener(this);
        findViewById(R.id.ll_three).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_qrzf).setOnClickListener(this);

        ll_one = findViewById(R.id.ll_one);
        ll_tow = findViewById(R.id.ll_tow);
        ll_three = findViewById(R.id.ll_three);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 状态栏图标颜色
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    public void onClick(View view) {
        // Each tier case rewrites all three backgrounds and all twelve text colours, so the
        // previous selection never needs tracking.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Tier 1, for example, sets mark to 1 and shows "¥ 90" with mPayMoney "90". The price
            // in tvMoney and mPayMoney and the tier number must be changed together in each case.
            case R.id.ll_one:
                ll_one.setBackground(getResources().getDrawable(R.drawable.tc_bj));
                ll_tow.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_three.setBackground(getResources().getDrawable(R.drawable.shape_white));
                tv_level1.setTextColor(Color.parseColor("#ffffff"));
                tv_level2.setTextColor(Color.parseColor("#333333"));
                tv_level3.setTextColor(Color.parseColor("#333333"));
                tv_price1.setTextColor(Color.parseColor("#ffffff"));
                tv_price2.setTextColor(Color.parseColor("#333333"));
                tv_price3.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia1.setTextColor(Color.parseColor("#ffffff"));
                tv_yuanjia2.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia3.setTextColor(Color.parseColor("#333333"));
                tv_yuan1.setTextColor(Color.parseColor("#ffffff"));
                tv_yuan2.setTextColor(Color.parseColor("#333333"));
                tv_yuan3.setTextColor(Color.parseColor("#333333"));
                mark=1;
                tvMoney.setText("¥ 90");
                mPayMoney = "90";
                break;
            // Tier 2: mark 2, shown as "¥ 240", mPayMoney "240".
            case R.id.ll_tow:
                ll_one.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_tow.setBackground(getResources().getDrawable(R.drawable.tc_bj));
                ll_three.setBackground(getResources().getDrawable(R.drawable.shape_white));
                tv_level1.setTextColor(Color.parseColor("#333333"));
                tv_level2.setTextColor(Color.parseColor("#ffffff"));
                tv_level3.setTextColor(Color.parseColor("#333333"));
                tv_price1.setTextColor(Color.parseColor("#333333"));
                tv_price2.setTextColor(Color.parseColor("#ffffff"));
                tv_price3.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia1.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia2.setTextColor(Color.parseColor("#ffffff"));
                tv_yuanjia3.setTextColor(Color.parseColor("#333333"));
                tv_yuan1.setTextColor(Color.parseColor("#333333"));
                tv_yuan2.setTextColor(Color.parseColor("#ffffff"));
                tv_yuan3.setTextColor(Color.parseColor("#333333"));
                mark=2;
                tvMoney.setText("¥ 240");
                mPayMoney = "240";
                break;
            // Tier 3: mark 3, shown as "¥ 350", mPayMoney "350".
            case R.id.ll_three:
                ll_one.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_tow.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_three.setBackground(getResources().getDrawable(R.drawable.tc_bj));
                tv_level1.setTextColor(Color.parseColor("#333333"));
                tv_level2.setTextColor(Color.parseColor("#333333"));
                tv_level3.setTextColor(Color.parseColor("#ffffff"));
                tv_price1.setTextColor(Color.parseColor("#333333"));
                tv_price2.setTextColor(Color.parseColor("#333333"));
                tv_price3.setTextColor(Color.parseColor("#ffffff"));
                tv_yuanjia1.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia2.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia3.setTextColor(Color.parseColor("#ffffff"));
                tv_yuan1.setTextColor(Color.parseColor("#333333"));
                tv_yuan2.setTextColor(Color.parseColor("#333333"));
                tv_yuan3.setTextColor(Color.parseColor("#ffffff"));
                mark=3;
                tvMoney.setText("¥ 350");
                mPayMoney = "350";
                break;
            case R.id.tv_qrzf:
                // The callback reads mark when a pay option is picked, not when the list opens,
                // and ""+mark turns it into the form value, so tier 3 is sent as "3".
                PayHelper.showPayList(this, mPayMoney, new BottomSheetPayDialog.ClickListener() {
                    @Override
                    public void onClick(boolean isWeChat) {
                        if (isWeChat) {
                            SmsRechargeByWeChat(""+mark);
                        } else {
                            SmsRechargeByAlipay(""+mark);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Posts session_id and the tier string to Config.SmsRechargeByWeChat. On resultCode "01" with
     * a data object it builds a PayReq from that object and hands it to WeChat. The screen then
     * stays open until payResultReceiver receives the payment broadcast.
     */
    private void SmsRechargeByWeChat(String mark) {

        // Shown before the request starts. The "01" and fallback branches hide it, and the failure
        // paths pass it to showNetworkError.
        llLoadingView.setVisibility(View.VISIBLE);

        // A new client is built for each recharge and stored in the inherited mOkHttpClient field.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        // session_id comes from the shared AppDataCache and mark is the tier number passed in.
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("mark", mark);
        final Request request = new Request.Builder()
                .url(Config.SmsRechargeByWeChat)
                .post(formBody.build())
                .build();
        Call call = mOkHttpClient.newCall(request);

        JsonFormat.i("RequestParams", AppDataCache.getInstance().getSessionId());
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    sb.append(body.encodedName(i) + " = " + body.encodedValue(i) + "\n");
                }
                sb.delete(sb.length() - 1, sb.length());
            }
        }

        // enqueue runs the callbacks on an OkHttp background thread, which is why every view
        // change below goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                // Connection errors and timeouts end here; the exception is logged and the loading
                // view goes to showNetworkError.
                Log.i("xiaoming", e.toString());
                showNetworkError(llLoadingView);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as text for both logging and
                // parsing.
                final String responseText = response.body().string();
                JsonFormat.i("PayByTenpay",JsonFormat.format(responseText) );
                JSONObject jsonObject = null;
                try {
                    // A body that is not a JSON object throws JSONException and takes the catch
                    // path, which is handled the same way as a network error.
                    jsonObject = new JSONObject(responseText);
                    // On "06" a dialog is shown whose sure button opens LoginActivity with a fade
                    // animation. This screen is not finished on this path.
                    if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("06")) {//被强制下线
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog  dialog=new TipDialog(SmsRechargeActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (v.getId() == R.id.dialog_btn_sure) {//跳转至登录
                                            startActivity(new Intent(SmsRechargeActivity.this, LoginActivity.class));
                                            overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                        }
                                    }
                                });
                                dialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                dialog.setBtnSure("确定");
                                dialog.setBtnCancel("取消");
                                dialog.show();
                                dialog.setBtnOnlySure(0);
                            }
                        });
                    } else if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("01")) {
                        final JSONObject finalJsonObject = jsonObject;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalJsonObject.toString().contains("data")) {
                                    llLoadingView.setVisibility(View.GONE);
                                    // The WeChat install check runs before any PayReq is built, so
                                    // a missing app only produces a toast.
                                    if (!isWxInstall(SmsRechargeActivity.this)) {
                                        showToast("请先安装微信");
                                    } else {
                                        try {
                                            PayReq req = new PayReq();
                                            // Each PayReq field is copied from the data object by
                                            // its server key. If data is not a JSON object,
                                            // optJSONObject returns null, and the
                                            // NullPointerException lands in the catch below, which
                                            // shows the same toast.
                                            req.appId = finalJsonObject.optJSONObject("data").optString("appid");
                                            req.nonceStr = finalJsonObject.optJSONObject("data").optString("noncestr");
                                            req.packageValue = finalJsonObject.optJSONObject("data").optString("packageValue");
                                            req.partnerId = finalJsonObject.optJSONObject("data").optString("partnerid");
                                            req.prepayId = finalJsonObject.optJSONObject("data").optString("prepayid");
                                            req.timeStamp = finalJsonObject.optJSONObject("data").optString("timestamp");
                                            req.sign = finalJsonObject.optJSONObject("data").optString("sign");
                                            // sendReq only hands the order to WeChat; the result
                                            // arrives later, outside this method.
                                            api.sendReq(req);
                                        } catch (Exception e) {
                                            showToast("请先安装微信");
                                        }
                                    }
                                } else {
                                    showToast("购买成功");
                                    llLoadingView.setVisibility(View.GONE);
                                    finish();
                                }
                            }
                        });
                    } else {
                        showToast(jsonObject.optString("message"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoadingView.setVisibility(View.GONE);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetworkError(llLoadingView);
                }

            }
        });
    }

    /**
     * Follows the same request and resultCode flow as SmsRechargeByWeChat, but posts to
     * Config.SmsRechargeByAlipay. It has no install check, and on "01" with data the data value
     * goes to PayHelper.alipay instead of a PayReq.
     */
    private void SmsRechargeByAlipay(String mark) {
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("mark", mark);
        final Request request = new Request.Builder()
                .url(Config.SmsRechargeByAlipay)
                .post(formBody.build())
                .build();
        Call call = mOkHttpClient.newCall(request);

        JsonFormat.i("RequestParams", AppDataCache.getInstance().getSessionId());
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    sb.append(body.encodedName(i) + " = " + body.encodedValue(i) + "\n");
                }
                sb.delete(sb.length() - 1, sb.length());
            }
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.i("xiaoming", e.toString());
                showNetworkError(llLoadingView);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                JsonFormat.i("PayByTenpay",JsonFormat.format(responseText) );
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseText);
                    if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("06")) {//被强制下线
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog  dialog=new TipDialog(SmsRechargeActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (v.getId() == R.id.dialog_btn_sure) {//跳转至登录
                                            startActivity(new Intent(SmsRechargeActivity.this, LoginActivity.class));
                                            overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                        }
                                    }
                                });
                                dialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                dialog.setBtnSure("确定");
                                dialog.setBtnCancel("取消");
                                dialog.show();
                                dialog.setBtnOnlySure(0);
                            }
                        });
                    } else if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("01")) {
                        final JSONObject finalJsonObject = jsonObject;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalJsonObject.toString().contains("data")) {
                                    llLoadingView.setVisibility(View.GONE);
                                    // optString returns the data value as a string whatever its
                                    // JSON type, and PayHelper.alipay receives it unchanged.
                                    String data = finalJsonObject.optString("data");
                                    PayHelper.alipay(SmsRechargeActivity.this, data);
                                } else {
                                    showToast("购买成功");
                                    llLoadingView.setVisibility(View.GONE);
                                    finish();
                                }
                            }
                        });
                    } else {
                        showToast(jsonObject.optString("message"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoadingView.setVisibility(View.GONE);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetworkError(llLoadingView);
                }

            }
        });

    }

    /**
     * Receives the two actions registered in onCreate. The "支付成功" action closes the screen without
     * reading any extras. The "alipay" action reads a boolean success extra that defaults to
     * false, so a broadcast without it counts as a failure and shows its msg extra instead.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("支付成功")) {
                finish();
            } else if (intent.getAction().equals("alipay")) {
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    showToast("支付成功");
                    finish();
                } else {
                    String msg = intent.getStringExtra("msg");
                    showToast(msg);
                }
            }
        }
    };

    /**
     * Looks for the package com.tencent.mm through isInstallApp.
     */
    private boolean isWxInstall(Context context) {
        return isInstallApp(context, "com.tencent.mm");
    }

    /**
     * A null or empty name gives false. For an absent package, getPackageInfo throws
     * NameNotFoundException, which is caught and leaves packageInfo null, so the result is false.
     * On Android 11 and later the answer also depends on the package visibility the app declares.
     */
    public boolean isInstallApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);
    }
}
