/*
 * Shows up to three membership plans loaded from the server, lets the user pick one, shows the
 * price with that plan's coupon taken off, and starts a WeChat or Alipay payment for the chosen
 * plan. onCreate registers payResultReceiver and then fires GetMealList and GetAppUser. Their
 * OkHttp callbacks read the response on a worker thread and post every view change and every
 * change to mDataList back through runOnUiThread. The plan-loading callback and the card taps
 * write the selection state meal_id, mPayMoney and coupon_id, and the pay button reads it when it
 * sends a recharge request. Each request treats resultCode "06" by opening a dialog whose confirm
 * button starts LoginActivity.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.TipDialog;
import com.zalvivex.keyuanbao.helper.BottomSheetPayDialog;
import com.zalvivex.keyuanbao.helper.PayHelper;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.StringUtil;
import com.zalvivex.keyuanbao.utils.UtilsStyle;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clicks are handled by onClick below. The three plan cards ll_one, ll_tow and ll_three stand
 * for indexes 0, 1 and 2 of mDataList.
 */
public class BuyMemberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Plan cards for list positions 0, 1 and 2. The selected card gets the tc_bj background and
     * the other two get shape_white.
     */
    RelativeLayout ll_one;
    RelativeLayout ll_tow;
    RelativeLayout ll_three;

    /**
     * Id of the selected plan, sent as the id field of both recharge requests. It stays empty
     * until the plan list arrives or a card is tapped.
     */
    String meal_id="";
    /**
     * Full price of the selected plan as a whole-number string, passed to PayHelper.showPayList.
     * The coupon discount is taken off only in the tvMoney text, never in this value.
     */
    String mPayMoney="";
    /**
     * Coupon id of the selected plan, or empty when that plan has no coupon. Both recharge
     * requests send it as coupon_id, so an empty field goes out when there is no coupon.
     */
    String coupon_id="";

    /**
     * WeChat API handle, registered in onCreate and used by PayByTenpay to send the PayReq.
     */
    private IWXAPI api;
    TextView tv_price1;
    /**
     * Amount shown next to the pay button: the plan price, or the price minus the discount when
     * the selected plan has a coupon.
     */
    TextView tvMoney;
    TextView tv_level1;
    TextView tv_yuanjia1;
    TextView tv_yuan1;

    TextView tv_level2;
    TextView tv_price2;
    TextView tv_yuanjia2;
    TextView tv_yuan2;

    TextView tv_level3;
    TextView tv_price3;
    TextView tv_yuanjia3;
    TextView tv_yuan3;


    /**
     * Target of the coupon countdown text written by couponTimer.
     */
    TextView tvTextView4;

    /**
     * Shows the membership end date for members. GetAppUser switches between it and tv_TextView1.
     */
    TextView tv_TextView2;

    /**
     * Pay button. GetAppUser sets its label to 立即续费 for members and 立即开通 for everyone else.
     */
    TextView tv_ljkt;
    /**
     * Plans in server order. The list is only changed inside runOnUiThread, so onClick, which also
     * runs on the main thread, sees it either before or after the whole addAll. Only the first
     * three entries are shown.
     */
    private List<Entity> mDataList;
    /**
     * Loading overlay, shown while a recharge request is in flight.
     */
    RelativeLayout llLoadingView;
    /**
     * Coupon countdown for the first plan, kept so that onDestroy can cancel it.
     */
    CountDownTimer couponTimer;

    /**
     * Turns a millisecond count into HH:mm:ss, or into mm:ss when there are no whole hours or
     * days. Days only choose the longer form and are not printed, so hours wrap at 24. Examples:
     * 3,725,000 ms gives "01:02:05", 125,000 ms gives "02:05", and 90,061,000 ms (1 day 1 h 1 min
     * 1 s) gives "01:01:01". Leftover milliseconds are dropped, so 1,999 ms gives "00:01".
     */
    public static String formatDateTime(long mss) {
        StringBuilder dateTimes = new StringBuilder();
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        // The "00" pattern pads every part to at least two digits, so 5 becomes "05".
        DecimalFormat format = new DecimalFormat("00");
        Log.d("Time", "--days:" + days + "--hours:" + hours + "--minutes:" + minutes + "--seconds:" + seconds);
        // Days alone also pick the long form, so exactly one day left (86,400,000 ms) prints
        // "00:00:00".
        if (days > 0 || hours > 0) {
            dateTimes.append(format.format(hours));
            dateTimes.append(":");
            dateTimes.append(format.format(minutes));
            dateTimes.append(":");
            dateTimes.append(format.format(seconds));
        } else {
            dateTimes.append(format.format(minutes));
            dateTimes.append(":");
            dateTimes.append(format.format(seconds));
        }
        Log.d("Time", "--data:" + dateTimes.toString());
        return dateTimes.toString();
    }

    /**
     * Undoes what onCreate set up: the receiver registration and the coupon countdown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the registration in onCreate has to stay unconditional.
        unregisterReceiver(payResultReceiver);
        // couponTimer is only set when the first plan has a coupon whose expiry can be parsed,
        // hence the null check. Cancelling stops further ticks from writing into the views of a
        // destroyed screen.
        if (couponTimer != null) {
            couponTimer.cancel();
        }
    }

    /**
     * Listens for payment results sent within the app. The 支付成功 action closes the screen with no
     * further check. The alipay action carries a success flag and, on failure, a msg extra that is
     * shown as a toast. A paid membership is cached as is_vip "1" before the sending screen is back.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions added to the filter in onCreate reach this method.
            if (intent.getAction().equals("支付成功")) {
                //支付成功，关闭当前页面
                AppDataCache.getInstance().putString("is_vip", "1");
                finish();
            } else if (intent.getAction().equals("alipay")) {
                // A missing success extra counts as a failure because the default is false.
                boolean isSuc = intent.getBooleanExtra("success", false);
                if (isSuc) {
                    showToast("支付成功");
                    AppDataCache.getInstance().putString("is_vip", "1");
                    finish();
                } else {
                    // The failure text comes from the sender's msg extra, not from a fixed string
                    // here.
                    String msg = intent.getStringExtra("msg");
                    showToast(msg);
                }
            }
        }
    };

    /**
     * Builds the screen, registers payResultReceiver, starts the loading animation, sets up
     * WeChat, binds the views and click handlers, and only then starts the two first requests,
     * because their callbacks write to the views bound above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_member);
        tvTextView4 = findViewById(R.id.tv_textView4);
        // Payment results reach this screen only through payResultReceiver, so it is registered
        // before any payment can be started.
        IntentFilter intentFilter = new IntentFilter("支付成功");
        intentFilter.addAction("alipay");
        // Android 13 (API 33) added the export flag for receivers registered at runtime.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, intentFilter);
        }
       TextView tv_phone = findViewById(R.id.tv_phone);

        // The phone number shown in the header comes from AppDataCache and is not fetched again
        // here.
        tv_phone.setText(AppDataCache.getInstance().getString("phone"));

        llLoadingView = findViewById(R.id.ll_loadingView);
        ImageView loadingIV = findViewById(R.id.iv_shape_loading);
        // The spinner drawable is started once here. Whether it can be seen depends only on the
        // visibility of llLoadingView.
        DouYinLoadingDrawable loadingDrawable = new DouYinLoadingDrawable();
        loadingIV.setImageDrawable(loadingDrawable);
        loadingDrawable.start();
        // The WeChat API is created and given the app id here, before PayByTenpay can send any
        // PayReq through it.
        api = WXAPIFactory.createWXAPI(BuyMemberActivity.this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");

        tv_ljkt =findViewById(R.id.tv_ljkt);

        ll_one =findViewById(R.id.ll_one);
        ll_tow =findViewById(R.id.ll_tow);
        ll_three =findViewById(R.id.ll_three);

        tv_level1 =findViewById(R.id.tv_level1);
        tv_price1 =findViewById(R.id.tv_price1);
        tv_yuanjia1 =findViewById(R.id.tv_yuanjia1);

        tv_TextView2  =findViewById(R.id.tv_TextView2);

        tv_level2 =findViewById(R.id.tv_level2);
        tv_price2 =findViewById(R.id.tv_price2);
        tv_yuanjia2=findViewById(R.id.tv_yuanjia2);

        tv_level3 =findViewById(R.id.tv_level3);
        tv_price3 =findViewById(R.id.tv_price3);
        tv_yuanjia3 =findViewById(R.id.tv_yuanjia3);

        tv_yuan1 =findViewById(R.id.tv_yuan1);
        tv_yuan2 =findViewById(R.id.tv_yuan2);
        tv_yuan3 =findViewById(R.id.tv_yuan3);
        tvMoney =findViewById(R.id.tv_money);

        // The list has to exist before GetMealList's callback adds to it and before any card tap
        // reads it.
        mDataList = new ArrayList<>();
        // All six clickable views send their clicks to this activity's onClick.
        findViewById(R.id.tv_ljkt).setOnClickListener(this);
        findViewById(R.id.iv_fh).setOnClickListener(this);
        findViewById(R.id.ll_one).setOnClickListener(this);
        findViewById(R.id.ll_tow).setOnClickListener(this);
        findViewById(R.id.ll_three).setOnClickListener(this);
        findViewById(R.id.view_back).setOnClickListener(this);

        //初始化界面.
        GetMealList();
        // Both requests run at the same time on OkHttp threads and can finish in either order. The
        // plan list and the member status write to different views, so the order does not change
        // the result.
        GetAppUser();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each onStart, not only once in onCreate, so the style is also applied when the
        // screen comes back to the front.
        UtilsStyle.setStatusBarMode(BuyMemberActivity.this, false);
    }

    /**
     * Both back views just finish the screen. The three card cases follow one pattern and differ
     * only in the list index and the card they highlight. The pay button opens the payment-method
     * sheet.
     */
    @Override
    public void onClick(View v) {

        // switch on view ids works because the case labels are the compile-time R.id constants of
        // this module.
        switch (v.getId()) {
            //返回
            case R.id.iv_fh:finish();break;
            case R.id.view_back:finish();break;
            case R.id.ll_one:

                // A tap before the plan list has loaded, or on a card with no plan behind it, does
                // nothing and keeps the earlier selection.
                if(mDataList == null || mDataList.size()<= 0){
                    return;
                }

                //第一个

                meal_id= mDataList.get(0).getId();
               // The price is cast to int, so a fractional price is cut off: 29.9 shows as "¥ 29"
               // and mPayMoney becomes "29".
               tvMoney.setText("¥ "+ (int)mDataList.get(0).getPrice());
                mPayMoney=(int)mDataList.get(0).getPrice()+"";

                // All three cards are reset on every tap so that only one is highlighted. The text
                // colours below follow the same rule, white for the selected card and #333333 for
                // the others.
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

                // With a coupon, the discount is shown and tvMoney is set to price minus discount,
                // each cut to int first. Price 30.0 with discount 5.5 shows "¥5" and "¥ 25", while
                // mPayMoney stays "30".
                if(mDataList.get(0).getCoupon() != null){
                    findViewById(R.id.ll_coupon).setVisibility(View.VISIBLE);
                    TextView tvPriceMoney =  findViewById(R.id.tv_textView2_);
                    tvPriceMoney.setText("¥"+((int)mDataList.get(0).getCoupon().getDiscount_amount()));
                    coupon_id=mDataList.get(0).getCoupon().getCoupon_id();

                    tvMoney.setText("¥ "+((int)mDataList.get(0).getPrice()-((int)mDataList.get(0).getCoupon().getDiscount_amount())));

                }else{
                    // Clearing coupon_id matters: without it, a coupon picked on another card
                    // would be sent with this plan.
                    findViewById(R.id.ll_coupon).setVisibility(View.GONE);
                    coupon_id="";
                }

                break;
            case R.id.ll_tow:

                // Same steps as the first card for index 1, which needs at least two plans.
                if(mDataList == null || mDataList.size()<= 1){
                    return;
                }

                //第二个

                meal_id= mDataList.get(1).getId();
                tvMoney.setText("¥ "+ (int)mDataList.get(1).getPrice());
                mPayMoney=(int)mDataList.get(1).getPrice()+"";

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

                // The coupon of the second plan replaces any coupon_id left over from an earlier
                // selection.
                if(mDataList.get(1).getCoupon() != null){
                    findViewById(R.id.ll_coupon).setVisibility(View.VISIBLE);
                    TextView tvPriceMoney =  findViewById(R.id.tv_textView2_);
                    tvPriceMoney.setText("¥"+((int)mDataList.get(1).getCoupon().getDiscount_amount()));

                    tvMoney.setText("¥ "+((int)mDataList.get(1).getPrice()-((int)mDataList.get(1).getCoupon().getDiscount_amount())));

                    coupon_id=mDataList.get(1).getCoupon().getCoupon_id();

                }else{
                    findViewById(R.id.ll_coupon).setVisibility(View.GONE);
                    coupon_id="";
                }

                break;
            case R.id.ll_three:

                // Same steps for index 2, which needs at least three plans.
                if(mDataList == null || mDataList.size()<= 2){
                    return;
                }

                //第三个

                meal_id= mDataList.get(2).getId();
               tvMoney.setText("¥ "+ (int)mDataList.get(2).getPrice());
                mPayMoney=(int)mDataList.get(2).getPrice()+"";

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
                // Coupon handling for the third plan works the same way as for the first card.
                if(mDataList.get(2).getCoupon() != null){
                    findViewById(R.id.ll_coupon).setVisibility(View.VISIBLE);
                    TextView tvPriceMoney =  findViewById(R.id.tv_textView2_);
                    tvPriceMoney.setText("¥"+((int)mDataList.get(2).getCoupon().getDiscount_amount()));

                    tvMoney.setText("¥ "+((int)mDataList.get(2).getPrice()-((int)mDataList.get(2).getCoupon().getDiscount_amount())));

                    coupon_id=mDataList.get(2).getCoupon().getCoupon_id();
                }else{
                    findViewById(R.id.ll_coupon).setVisibility(View.GONE);
                    coupon_id="";
                }

                break;
            // The sheet shows mPayMoney and calls back with the chosen method. meal_id and
            // coupon_id are read when the method is picked. If the list has not loaded yet,
            // meal_id and mPayMoney are still empty strings.
            case R.id.tv_ljkt:

                //购买会员.
                PayHelper.showPayList(this, mPayMoney, new BottomSheetPayDialog.ClickListener() {
                    @Override
                    public void onClick(boolean isWeChat) {
                        // true picks the WeChat request and false picks the Alipay request, both
                        // for the same meal_id.
                        if(isWeChat){
                            PayByTenpay(meal_id);
                        }else{
                            PayByAlipay(meal_id);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Posts the session id to Config.GetMealList and logs the form with session_id masked. When
     * the reply is a plan list, it fills the three cards, preselects the first plan and starts
     * that plan's coupon countdown.
     */
    private void GetMealList() {
        // Each request builds a new client and stores it in mOkHttpClient, replacing the client
        // the field held before.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.GetMealList)
                .post(formBody.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        // The request is built with post() above, so method() returns POST and this block builds
        // the log text.
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    // 会话凭证不写入日志
                    String value = "session_id".equals(body.name(i)) ? "***" : body.encodedValue(i);
                    sb.append(body.encodedName(i) + " = " + value + "\n");
                }
                // Drops the trailing newline. The form has one field, so sb is not empty and
                // deleting its last character stays in range.
                sb.delete(sb.length() - 1, sb.length());
                try {
                    // getBytes() uses the platform default charset, which is UTF-8 on Android, so
                    // this round trip gives back the same text.
                    Log.v("RequestParams", "{\n" + new String(sb.toString().getBytes(), "UTF-8") + "\n}");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // enqueue runs the callbacks on an OkHttp worker thread, which is why all view work below
        // goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged. The cards stay empty and card taps return
                // early.
                Log.i("wangshu", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and can only be called once. res is final so that
                // the UI runnables can capture it.
                final String res = response.body().string();
                Log.v("GetMealList", JsonFormat.format(res));
                try {
                    JSONObject json = new JSONObject(res);
                    // optString returns an empty string, not null, for a missing key, so data is
                    // true and the equals test alone decides the branch.
                    boolean data = (json.optString("resultCode") != null);
                    // Code 06 opens the signed-in-elsewhere dialog instead of filling the plan
                    // list.
                    if (data &json.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog(BuyMemberActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                // Only the confirm button starts LoginActivity, and
                                                // this screen is not finished when it does.
                                                startActivity(new Intent(BuyMemberActivity.this, LoginActivity.class));
                                                overridePendingTransition(R.anim.actionsheet_dialog_in, R.anim.bottom_silent);
                                                break;
                                        }
                                    }
                                });
                                tipDialog.setMessage("您的账号在其他设备登录，如果不是您的操作，请及时修改您的登录密码");
                                tipDialog.setBtnSure("确定");
                                tipDialog.setBtnCancel("取消");
                                tipDialog.setMessageSize(16);
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(0);
                            }
                        });
                    } else {
                        // Any code other than 06 is read as a plan list. parserResponse returns an
                        // empty list when data is missing, so nothing is filled in that case.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The response is parsed here on the main thread, because this
                                // runs inside the runnable.
                                mDataList.addAll(parserResponse(res));

                                // The first plan becomes the default selection without a tap, so
                                // paying straight away buys it.
                                if(mDataList.size() > 0){
                                    //默认选择1
                                    tv_price1.setText((int)mDataList.get(0).getPrice()+"");
                                    tv_level1.setText(mDataList.get(0).getTitle());
                                    // The original price is also cut to int: 99.0 shows as 原价99元.
                                    tv_yuanjia1.setText("原价"+(int)mDataList.get(0).getOriginal_price()+"元");

                                    meal_id= mDataList.get(0).getId();
                                    tvMoney.setText("¥ "+ (int)mDataList.get(0).getPrice());
                                    mPayMoney=(int)mDataList.get(0).getPrice()+"";
                                }

                                // The second and third cards are filled only when the list has
                                // that many plans. Otherwise they keep the text they already have.
                                if(mDataList.size() > 1){
                                    tv_price2.setText((int)mDataList.get(1).getPrice()+"");
                                    tv_level2.setText(mDataList.get(1).getTitle());
                                    tv_yuanjia2.setText("原价"+(int)mDataList.get(1).getOriginal_price()+"元");
                                }

                                if(mDataList.size() > 2){
                                    tv_price3.setText((int)mDataList.get(2).getPrice()+"");
                                    tv_level3.setText(mDataList.get(2).getTitle());
                                    tv_yuanjia3.setText("原价"+(int)mDataList.get(2).getOriginal_price()+"元");
                                }

                                //如果有优惠卷
                                if(mDataList.size() > 0 && mDataList.get(0).getCoupon() != null){

                                    // At load time only the first plan's coupon is checked,
                                    // because that plan is the default selection. Coupons of the
                                    // other plans appear when their card is tapped.
                                    findViewById(R.id.ll_coupon).setVisibility(View.VISIBLE);

                                    TextView tvPriceMoney =  findViewById(R.id.tv_textView2_);
                                    tvPriceMoney.setText("¥"+((int)mDataList.get(0).getCoupon().getDiscount_amount()));
                                    coupon_id=mDataList.get(0).getCoupon().getCoupon_id();

                                    tvMoney.setText("¥ "+((int)mDataList.get(0).getPrice()-((int)mDataList.get(0).getCoupon().getDiscount_amount())));

                                    // dfs uses the device's default time zone. It parses both the
                                    // coupon expiry and the GMT+08 time string built below.
                                    DateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    //获取现在时间(此方法获取到的是系统时区时间)转换为东八区时间格式
                                    SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // Formatting the current time in GMT+08 and parsing it back
                                    // with dfs turns it into the GMT+08 wall-clock time.
                                    // Subtracting it from the parsed expiry therefore compares
                                    // both as GMT+08 wall-clock times, whatever zone the device is
                                    // in.
                                    fm.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                                    String nowTime=fm.format(new Date(System.currentTimeMillis() ));



                                    Date begin;
                                    try {
                                        // valid_until must match yyyy-MM-dd HH:mm:ss. A null value
                                        // or another format throws, the catch below takes it, and
                                        // no countdown starts.
                                        begin = dfs.parse(mDataList.get(0).getCoupon().getValid_until());
                                        Date end = dfs.parse(nowTime);
                                        // between is negative once the coupon has expired.
                                        long between = (begin.getTime() - end.getTime());//得到两者的毫秒数

                                        // day, hour and min split between into whole days, the
                                        // hours left over and the minutes left over. Seconds are
                                        // dropped.
                                        long day = between / (24 * 60 * 60 * 1000);
                                        long hour = (between / (60 * 60 * 1000) - day * 24);
                                        long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);

                                        long hour2 = (hour*60*60*1000);
                                        long min2 = (min*60*1000);
                                        // all keeps only the leftover hours and minutes, not the
                                        // days. With 1 day 2 h 30 min 40 s left, day is 1, hour is
                                        // 2, min is 30, and all is 9,000,000 ms, a countdown of 2
                                        // h 30 min.
                                        long all= hour2 +min2;

                                        // CountDownTimer calls onFinish at once when all is zero
                                        // or negative, so an expired coupon shows 00:00:00
                                        // straight away. Ticks arrive on the main thread because
                                        // the timer is created inside runOnUiThread. onDestroy
                                        // cancels it.
                                        couponTimer = new CountDownTimer(all,1000){



                                            @Override
                                            public void onTick(long l) {

                                                // onTick gets the remaining milliseconds, and
                                                // formatDateTime turns, for example, 9,000,000 into
                                                // "02:30:00".
                                                String timeStr = formatDateTime(l);
                                                tvTextView4.setText(timeStr);

                                            }

                                            @Override
                                            public void onFinish() {
                                                // onFinish writes the long form even though ticks
                                                // under an hour print mm:ss.
                                                tvTextView4.setText("00:00:00");
                                                this.cancel();
                                            }
                                        }.start();



                                        Log.v("couponTimer",day + "天" + hour + "小时" + min + "分");
                                    } catch (Exception e) {
                                        // 有效期无法解析时不启动倒计时
                                    }

                                }else{
                                    // When the first plan has no coupon, the coupon row is hidden
                                    // and coupon_id is cleared.
                                    findViewById(R.id.ll_coupon).setVisibility(View.GONE);
                                    coupon_id="";
                                }

                            }
                        });

                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the cards stay empty.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Reads the data array of a response into Entity objects with Gson, one for each element. It
     * returns an empty list for empty text or for a missing or empty array. On a parse error it
     * returns the entries read before the error.
     */
    public List<Entity> parserResponse(String text) {
        List<Entity> list = new ArrayList<>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(text)) {
            return list;
        }
        try {
            JSONObject object = new JSONObject(text);
            JSONArray msgArray = object.optJSONArray("data");
            if (msgArray == null || msgArray.length() == 0) {
                return list;
            }
            for (int i = 0; i < msgArray.length(); i++) {
                // optJSONObject returns null for an element that is not an object.
                // msgJson.toString() then throws, and the catch returns the plans read before that
                // element.
                JSONObject msgJson = msgArray.optJSONObject(i);
                Entity info = gson.fromJson(msgJson.toString(), Entity.class);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Asks Config.RechargeByWeChat for WeChat payment parameters for plan id with the current
     * coupon_id, shows the overlay while it waits, and hands the returned fields to the WeChat SDK
     * as a PayReq.
     */
    private void PayByTenpay(String id) {
        // The overlay is shown before the request and hidden again in the 01 branch and the
        // other-code branch below.
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("id", id);
        formBody.add("app_type", "2");
        formBody.add("coupon_id", coupon_id);
        Request request = new Request.Builder()
                .url(Config.RechargeByWeChat)
                .post(formBody.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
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
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                // A network failure goes to showNetworkError together with the overlay view, not
                // to a toast.
                showNetworkError(llLoadingView);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                JsonFormat.i("PayByTenpay", JsonFormat.format(res));
                try {
                    JSONObject json = new JSONObject(res);
                    boolean data = (json.optString("resultCode") != null);
                    // Same signed-in-elsewhere handling as in GetMealList.
                    if (data & json.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog(BuyMemberActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                startActivity(new Intent(BuyMemberActivity.this, LoginActivity.class));
                                                overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                                break;
                                        }
                                    }
                                });
                                tipDialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                tipDialog.setBtnSure("确定");
                                tipDialog.setBtnCancel("取消");
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(0);
                            }
                        });
                    } else {
                        data = (json.optString("resultCode") != null);
                        // Only code 01 counts as success here, unlike GetMealList, which takes any
                        // code other than 06.
                        if (data & json.optString("resultCode").equals("01")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // contains checks the whole JSON text, so the word data
                                    // anywhere in it, even inside a value, picks the WeChat
                                    // branch. Without it, the purchase is treated as done and the
                                    // screen closes.
                                    if (json.toString().contains("data")) {
                                        llLoadingView.setVisibility(View.GONE);
                                        //根据返回的支付参数调起微信支付
                                        PayReq request = new PayReq();
                                        // Each PayReq field is copied from the key of the same
                                        // meaning in the data object. optString gives an empty
                                        // string for a missing key.
                                        request.appId = json.optJSONObject("data").optString("appid");
                                        request.nonceStr = json.optJSONObject("data").optString("noncestr");
                                        request.packageValue = json.optJSONObject("data").optString("packageValue");
                                        request.partnerId = json.optJSONObject("data").optString("partnerid");
                                        request.prepayId = json.optJSONObject("data").optString("prepayid");
                                        request.timeStamp = json.optJSONObject("data").optString("timestamp");
                                        request.sign = json.optJSONObject("data").optString("sign");
                                        // sendReq hands the request to the WeChat app. The result
                                        // is not read here, and this screen only closes through a
                                        // 支付成功 broadcast or the back views.
                                        api.sendReq(request);
                                    } else {
                                        showToast("购买成功");
                                        llLoadingView.setVisibility(View.GONE);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // Other codes show the server's message field, which optString turns
                            // into an empty string when it is missing.
                            showToast(json.optString("message"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    llLoadingView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON that cannot be parsed is handled like a network failure.
                    showNetworkError(llLoadingView);
                }
            }
        });
    }

    /**
     * Same request and response handling as PayByTenpay, but against Config.RechargeByAlipay. On
     * success, the data value is passed to PayHelper.alipay as the payment string.
     */
    private void PayByAlipay(String id) {
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("id", id);
        formBody.add("app_type", "2");
        formBody.add("coupon_id", coupon_id);
        Request request = new Request.Builder()
                .url(Config.RechargeByAlipay)
                .post(formBody.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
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
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showNetworkError(llLoadingView);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                JsonFormat.i("hehe", JsonFormat.format(res));
                try {
                    JSONObject json = new JSONObject(res);
                    boolean data = (json.optString("resultCode") != null);
                    if (data & json.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog(BuyMemberActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                startActivity(new Intent(BuyMemberActivity.this, LoginActivity.class));
                                                overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                                break;
                                        }
                                    }
                                });
                                tipDialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                tipDialog.setBtnSure("确定");
                                tipDialog.setBtnCancel("取消");
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(0);
                            }
                        });
                    } else {
                        data = (json.optString("resultCode") != null);
                        if (data & json.optString("resultCode").equals("01")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (json.toString().contains("data")) {
                                        llLoadingView.setVisibility(View.GONE);
                                        // optString turns whatever data holds into text, so a JSON
                                        // object would arrive as its JSON string.
                                        String payInfo = json.optString("data");
                                        // The Alipay outcome is not awaited here.
                                        // payResultReceiver handles the alipay broadcast and its
                                        // success flag.
                                        PayHelper.alipay(BuyMemberActivity.this, payInfo);
                                    } else {
                                        showToast("购买成功");
                                        llLoadingView.setVisibility(View.GONE);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            showToast(json.optString("message"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    llLoadingView.setVisibility(View.GONE);
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetworkError(llLoadingView);
                }
            }
        });
    }

    /**
     * Fetches the user's membership state and switches the header text and the pay-button label
     * between the member and non-member forms.
     */
    private void GetAppUser() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.GetAppUser)
                .post(formBody.build())
                .build();
        // Unlike the pay requests, this one shows no loading overlay, and failures are only
        // logged.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                JsonFormat.i("GetAppUser", JsonFormat.format(res));
                try {
                    JSONObject json = new JSONObject(res);
                    boolean data = (json.optString("resultCode") != null);
                    if (data & json.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog(BuyMemberActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                startActivity(new Intent(BuyMemberActivity.this, LoginActivity.class));
                                                overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                                break;
                                        }
                                    }
                                });
                                tipDialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                tipDialog.setBtnSure("确定");
                                tipDialog.setBtnCancel("取消");
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(0);
                            }
                        });
                    } else {
                        data = (json.optString("resultCode") != null);
                        if (data & json.optString("resultCode").equals("01")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // is_vip is read with optInt, so 1 counts whether it comes as
                                    // a number or as the string "1". Any other value, or a missing
                                    // key, shows the non-member view.
                                    if (json.optJSONObject("data").optInt("is_vip") == 1) {
                                        tv_TextView2.setText("会员有效期："+json.optJSONObject("data").optString("vip_time_end"));
                                        findViewById(R.id.tv_TextView1).setVisibility(View.GONE);
                                        findViewById(R.id.tv_TextView2).setVisibility(View.VISIBLE);
                                        tv_ljkt.setText("立即续费");
                                    } else {
                                        findViewById(R.id.tv_TextView1).setVisibility(View.VISIBLE);
                                        findViewById(R.id.tv_TextView2).setVisibility(View.GONE);
                                        tv_ljkt.setText("立即开通");
                                    }
                                }
                            });
                        } else {
                            // Codes other than 01 and 06 show the server's message text.
                            showToast(json.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void GetCouponList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.GetCouponList)
                .post(formBody.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                JsonFormat.i("GetAppUser", JsonFormat.format(res));
                try {
                    JSONObject json = new JSONObject(res);
                    boolean data = (json.optString("resultCode") != null);
                    if (data & json.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog(BuyMemberActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                startActivity(new Intent(BuyMemberActivity.this, LoginActivity.class));
                                                overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                                break;
                                        }
                                    }
                                });
                                tipDialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                tipDialog.setBtnSure("确定");
                                tipDialog.setBtnCancel("取消");
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(0);
                            }
                        });
                    } else {
                        data = (json.optString("resultCode") != null);
                        if (!(data & json.optString("resultCode").equals("01"))) {
                            showToast(json.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Plan record that Gson fills from one element of the data array. Gson matches the private
     * fields to JSON keys by their exact names, so renaming a field changes which key it reads,
     * and a missing key leaves 0 or null.
     */
    public class Entity implements Serializable {

        private String id;
        private String title;
        /**
         * Prices are kept as doubles, but every place that shows them and mPayMoney cut them to
         * int.
         */
        private double price;
        private int status;
        private double bottom_price;
        private String create_time;
        private double ios_price;
        private int sort_num;
        private double maximum_price;
        private double original_price;
        private String product_id;
        private String subtitle;

        private int member_times;

        public double getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(double original_price) {
            this.original_price = original_price;
        }

        public int getMember_times() {
            return member_times;
        }

        public void setMember_times(int member_times) {
            this.member_times = member_times;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        /**
         * Null when the plan's JSON has no coupon object. The screen relies on that null to hide
         * the coupon row and clear coupon_id.
         */
        private CouponBean coupon;

        public CouponBean getCoupon() {
            return coupon;
        }

        public void setCoupon(CouponBean coupon) {
            this.coupon = coupon;
        }

        public double getIos_price() {
            return ios_price;
        }

        public void setIos_price(double ios_price) {
            this.ios_price = ios_price;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public double getBottom_price() {
            return bottom_price;
        }

        public void setBottom_price(double bottom_price) {
            this.bottom_price = bottom_price;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getMaximum_price() {
            return maximum_price;
        }

        public void setMaximum_price(double maximum_price) {
            this.maximum_price = maximum_price;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public int getSort_num() {
            return sort_num;
        }

        public void setSort_num(int sort_num) {
            this.sort_num = sort_num;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Coupon attached to a plan. coupon_id goes into the recharge requests, discount_amount is
         * taken off the price text, and valid_until drives the countdown.
         */
        public class CouponBean {
            private String vip_meal_id;
            private String coupon_id;
            /**
             * Cut to int before it is shown or subtracted, so 5.5 counts as 5.
             */
            private double discount_amount;
            private int set_meal;
            /**
             * Read as yyyy-MM-dd HH:mm:ss and compared with the current GMT+08 wall-clock time.
             * Any other format means no countdown.
             */
            private String valid_until;

            public String getVip_meal_id() {
                return vip_meal_id;
            }

            public void setVip_meal_id(String vip_meal_id) {
                this.vip_meal_id = vip_meal_id;
            }

            public String getValid_until() {
                return valid_until;
            }

            public void setValid_until(String valid_until) {
                this.valid_until = valid_until;
            }

            public String getCoupon_id() {
                return coupon_id;
            }

            public void setCoupon_id(String coupon_id) {
                this.coupon_id = coupon_id;
            }

            public double getDiscount_amount() {
                return discount_amount;
            }

            public void setDiscount_amount(double discount_amount) {
                this.discount_amount = discount_amount;
            }

            public int getSet_meal() {
                return set_meal;
            }

            public void setSet_meal(int set_meal) {
                this.set_meal = set_meal;
            }
        }
    }

}
