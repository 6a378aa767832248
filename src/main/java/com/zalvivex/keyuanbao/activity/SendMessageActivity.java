/*
 * Prefills the numbers field with the comma-joined contacts extra, and tapping send posts the
 * session id plus both fields' raw text to Config.SendMessage. The reply is handled on the UI
 * thread. Result codes 06 and 03 open LoginActivity; any other code, including success, only shows
 * the reply's message as a toast. The screen stays open in every case.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.utils.JsonFormat;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one SMS text to a list of numbers through the server, which takes one SMS from the balance
 * per number. The numbers come prefilled from the "contacts" extra when a record hands them over.
 */
public class SendMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both fields are posted exactly as typed; nothing here checks for empty input or the format
     * of the numbers.
     */
    EditText et_phones;
    EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        et_phones = findViewById(R.id.et_phones);
        et_content = findViewById(R.id.et_content);
        ArrayList<String> contacts = getIntent().getStringArrayListExtra("contacts");
        if (contacts != null) {
            // For example, contacts ["a", "b"] become the text "a,b". Any edits to this text are
            // sent as they stand.
            et_phones.setText(TextUtils.join(",", contacts));
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only iv_back and tv_send register this listener, so no other view reaches this switch.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                // Each tap on send posts a new request with the fields' current text.
                SendMessage();
                break;
        }
    }

    private void SendMessage() {
        // Creates a fresh client for each send and stores it in the inherited field.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        // The numbers go as one comma-separated string; the server does any splitting.
        builder.add("phones", et_phones.getText().toString());
        builder.add("content", et_content.getText().toString());
        Request request = new Request.Builder()
                .url(Config.SendMessage)
                .post(builder.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                JsonFormat.i("SendMessage", JsonFormat.format(responseText));
                // The body is read on OkHttp's thread, then parsing and navigation are moved to
                // the UI thread.
                runOnUiThread(() -> {
                    try {
                        JSONObject json = new JSONObject(responseText);
                        // LoginActivity is opened on top of this screen, without finishing it. A
                        // reply that is not JSON only logs the stack trace.
                        if (json.optString("resultCode").equals("06") || json.optString("resultCode").equals("03")) {
                            startActivity(new Intent(SendMessageActivity.this, LoginActivity.class));
                        } else {
                            showToast(json.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }
}
