/*
 * Reads the scanned QR result from the intent, takes the login code out of it, and shows a
 * confirmation with the phone number stored in AppDataCache. Tapping confirm posts the session id
 * and that code to Config.ScanLogin. The reply comes back on OkHttp's callback thread, and its
 * message is shown as a toast. Result codes 03 and 06 open LoginActivity and close this screen, 01
 * only closes it, and any other code leaves it open.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.huawei.hms.ml.scan.HmsScan;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.okhttp.YsOkHttpClient;
import com.zalvivex.keyuanbao.utils.JsonFormat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Confirms the computer login whose QR code was scanned (extra "SCAN_RESULT"). */
public class ScanLoginActivity extends BaseActivity {
    /**
     * Set once in onCreate from the scanned address and read by confirm. It is null when the
     * address has no code parameter, and confirm then sends an empty string.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);
        HmsScan scan = getIntent().getParcelableExtra("SCAN_RESULT");
        // A missing scan result becomes an empty address, which parses to no code rather than
        // throwing here.
        String url = scan == null ? "" : scan.getOriginalValue();
        // The code travels in the fragment part of the address: ...#/scanLogin?code=XXX
        code = Uri.parse(url.replace("#/", "")).getQueryParameter("code");
        ((TextView) findViewById(R.id.tv_scan_info)).setText("确认登录电脑端？\n" + AppDataCache.getInstance().getString("phone"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        // Stores the client in the field inherited from BaseActivity, so each tap reuses whatever
        // YsOkHttpClient hands out.
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("session_id", AppDataCache.getInstance().getSessionId())
                .add("code", code == null ? "" : code).build();
        mOkHttpClient.newCall(new Request.Builder().url(Config.ScanLogin).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's worker thread; showToast posts itself to the main thread,
                // so no runOnUiThread is needed for the toast.
                String res = response.body().string();
                JsonFormat.i("ScanLogin", JsonFormat.format(res));
                try {
                    JSONObject json = new JSONObject(res);
                    String resultCode = json.optString("resultCode");
                    showToast(json.optString("message"));
                    // A reply that is not JSON only logs the stack trace, with no toast and no
                    // navigation.
                    if (resultCode.equals("03") || resultCode.equals("06")) {
                        startActivity(new Intent(ScanLoginActivity.this, LoginActivity.class));
                        finish();
                    } else if (resultCode.equals("01")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
