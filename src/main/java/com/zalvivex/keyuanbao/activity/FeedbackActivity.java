/*
 * Sends the text typed into a feedback box to the server, along with the cached session id. A
 * loading overlay stays up for the whole request. On result code "01" the screen waits 500 ms,
 * shows a toast and closes; codes "06" or "03" open the login screen and close this one. Any other
 * code hides the overlay and shows the server's message, and network or parse failures go to
 * showNetworkError with the overlay.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mario.library.drawable.DouYinLoadingDrawable;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.UtilsStyle;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivBack;
    TextView tvTitle;
    EditText etContent;
    RelativeLayout llLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        etContent = findViewById(R.id.et_content);
        llLoadingView = findViewById(R.id.ll_loadingView);

        ImageView iv_shape_loading = findViewById(R.id.iv_shape_loading);
        // The spinner animation starts at creation and keeps running inside the overlay; later
        // code only changes the overlay's visibility.
        final DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(drawable);
        drawable.start();

        findViewById(R.id.tv_submit).setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvTitle.setText("意见反馈");
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(FeedbackActivity.this, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                // Checks only for zero characters, so text made of spaces alone is still sent.
                if (etContent.getText().length() == 0) {
                    showToast("请输入内容");
                    return;
                }
                FeedbackAdd();
                break;
        }
    }

    /**
     * Reads the box text at call time, so edits made after submitting do not change the request.
     */
    private void FeedbackAdd() {
        llLoadingView.setVisibility(View.VISIBLE);
        // A new client is built for each submit and stored in the inherited mOkHttpClient field.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("content", etContent.getText().toString());

        Request request = new Request.Builder().url(Config.AddRecord).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showNetworkError(llLoadingView);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                JsonFormat.i("FeedbackAdd", JsonFormat.format(responseText));
                try {
                    JSONObject json = new JSONObject(responseText);
                    // Java reads this as (code equals "06") or (code equals "03"), since & binds
                    // tighter than ||, so either code sends the user to login.
                    boolean toLogin = json.optString("resultCode") != null & json.optString("resultCode").equals("06") || json.optString("resultCode").equals("03");
                    boolean hasResultCode = json.optString("resultCode") == null ? false : true;
                    if (hasResultCode & toLogin) {
                        startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                        // Finishing here means leaving the login screen does not return to this
                        // form.
                        finish();
                    } else if (json.optString("resultCode").equals("01")) {
                        // The TimerTask runs on the Timer's own thread, not the UI thread, even
                        // though it is scheduled from here. It ends that thread once it has run.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // 设置延迟时间
                                final Timer timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        showToast("提交成功");
                                        finish();
                                        timer.cancel();
                                    }
                                };
                                // Waits 500 ms before the toast and finish; the overlay stays
                                // visible until then.
                                timer.schedule(task, 500);
                            }
                        });
                    } else {
                        // optString gives an empty string when a key is absent. A response with no
                        // resultCode therefore lands in this branch, and a missing message yields
                        // a blank toast.
                        final String message = json.optString("message");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                llLoadingView.setVisibility(View.GONE);
                                showToast(message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is reported the same way as a dropped connection.
                    showNetworkError(llLoadingView);
                }
            }
        });
    }
}
