/*
 * Checks the two fields, then posts them as a form to the login endpoint through the shared OkHttp
 * client and handles the reply on OkHttp's callback thread. On success the session values go into
 * the AppDataCache singleton, where other screens read session_id and appuser_id, and the screen
 * finishes on the UI thread. Otherwise the server's message or a network-error toast is shown.
 */
package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.okhttp.YsOkHttpClient;
import com.zalvivex.keyuanbao.utils.JsonFormat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with phone and password. A "01" reply stores session_id, appuser_id, phone and is_vip
 * and closes the screen; a "00" reply shows the server's message.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    EditText etPhone, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_login:
                // Phone is checked before password, so with both empty only the phone prompt
                // appears; the text is not trimmed, so spaces count as input.
                if (etPhone.getText().length() == 0) {
                    showToast("请输入手机号");
                    return;
                }
                if (etPassword.getText().length() == 0) {
                    showToast("请输入密码");
                    return;
                }
                Login();
                break;
        }
    }

    private void Login() {
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone", etPhone.getText().toString());
        builder.add("password", etPassword.getText().toString());
        Request request = new Request.Builder().url(Config.Login).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                JsonFormat.i("Login", JsonFormat.format(responseText));
                try {
                    JSONObject json = new JSONObject(responseText);
                    // Only "01" counts as success; any other code, including a missing one that
                    // optString reads as empty, goes to the message toast.
                    if (json.optString("resultCode").equals("01")) {
                        // getJSONObject throws when data is absent, so a "01" without data ends in
                        // the catch and the screen stays open; optString gives empty strings for
                        // missing fields inside data.
                        JSONObject data = json.getJSONObject("data");
                        AppDataCache cache = AppDataCache.getInstance();
                        cache.putString("session_id", data.optString("session_id"));
                        cache.putString("appuser_id", data.optString("appuser_id"));
                        cache.putString("phone", data.optString("phone"));
                        cache.putString("is_vip", data.optString("is_vip"));
                        // finish() is posted to the UI thread because this callback runs on
                        // OkHttp's worker thread.
                        runOnUiThread(() -> finish());
                    } else {
                        showToast(json.optString("message"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only printed, and the user sees nothing.
                    e.printStackTrace();
                }
            }
        });
    }
}
