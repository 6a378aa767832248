/*
 * Hub screen for SMS features: four rows open other screens, and one fetches a tutorial URL to
 * show in the web view. onResume calls GetSmsCount each time the screen comes to the front, so the
 * displayed count refreshes after returning from the send or recharge screens. Both requests build
 * their own OkHttpClient, post a form, and ignore network failures without any message.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.UtilsStyle;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_fsdx).setOnClickListener(this);
        findViewById(R.id.ll_dxjc).setOnClickListener(this);
        findViewById(R.id.ll_dxcz).setOnClickListener(this);
        findViewById(R.id.ll_dxczzx).setOnClickListener(this);
        findViewById(R.id.ll_dxmx).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(GroupMessageActivity.this, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_fsdx:
                startActivity(new Intent(GroupMessageActivity.this, SendMessageActivity.class));
                break;
            case R.id.ll_dxmx:
                startActivity(new Intent(GroupMessageActivity.this, MessageListActivity.class));
                break;
            case R.id.ll_dxcz:
                startActivity(new Intent(GroupMessageActivity.this, SmsRechargeActivity.class));
                break;
            case R.id.ll_dxczzx:
                startActivity(new Intent(GroupMessageActivity.this, SmsRechargeListActivity.class));
                break;
            case R.id.ll_dxjc:
                // Unlike the other rows, this one opens nothing until the server returns a
                // tutorial URL; if the request fails, the tap has no visible effect.
                GetKyUsed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first display, since onResume follows onCreate, so onCreate needs no
        // separate call.
        GetSmsCount();
    }

    private void GetSmsCount() {
        // Each refresh builds a fresh client, and the session id is read from AppDataCache at call
        // time.
        mOkHttpClient = new OkHttpClient();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());

        Request request = new Request.Builder()
                .url(Config.GetSmsCount)
                .post(builder.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            // The empty failure handler leaves the count text as it was.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                // Logging and parsing run on the UI thread here; only reading the body happens on
                // OkHttp's thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        JsonFormat.i("GetSmsCount", JsonFormat.format(responseText));
                        try {
                            JSONObject json = new JSONObject(responseText);
                            if (json.optString("resultCode").equals("06") || json.optString("resultCode").equals("03")) {
                                startActivity(new Intent(GroupMessageActivity.this, LoginActivity.class));
                            } else if (json.optString("resultCode").equals("00")) {
                                // Code "00" shows the server's message and leaves the count
                                // unchanged. On "01" the data field is shown through optInt, which
                                // reads a missing or non-numeric value as 0.
                                showToast(json.optString("message"));
                            } else if (json.optString("resultCode").equals("01")) {
                                ((TextView) findViewById(R.id.tv_data)).setText(json.optInt("data") + "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts type "2" without the session id. On code "01" it opens the web view with the data
     * string as url and a fixed title.
     */
    private void GetKyUsed() {
        mOkHttpClient = new OkHttpClient();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", "2");
        Request request = new Request.Builder()
                .url(Config.GetKyUsed)
                .post(builder.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                JsonFormat.i("GetKyUsed", JsonFormat.format(responseText));
                // Logs the same body a second time under the tag "login".
                Log.v("login", JsonFormat.format(responseText));
                try {
                    JSONObject json = new JSONObject(responseText);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // getString throws if resultCode is missing, and the inner catch
                                // handles that on the UI thread; the outer catch only covers a
                                // body that is not JSON.
                                if (json.getString("resultCode").equals("01")) {
                                    startActivity(new Intent(GroupMessageActivity.this, X5WebViewActivity.class).putExtra("url", json.optString("data")).putExtra("TITLE", "短信发送教程"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
