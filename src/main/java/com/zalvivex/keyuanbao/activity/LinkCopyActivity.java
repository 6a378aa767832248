/*
 * Sends a fixed share text to the server as soon as the screen is created and reacts to the
 * answer. onCreate calls CreateVideoToWords, which runs the POST on a new thread, reads the whole
 * body with LinksExtractorActivity.inputStream2String, logs it, and passes it to a runnable on the
 * UI thread. That runnable hides the loading overlay and branches on resultCode and message: it
 * opens login, shows the bottom bar, offers a membership purchase, or toasts the server message.
 * The back button only finishes the activity.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.AlertDialog;
import com.zalvivex.keyuanbao.custom.DialogHelper;
import com.zalvivex.keyuanbao.utils.JsonFormat;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkCopyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its starting visibility comes from the layout; this class only ever hides it, in the
     * UI-thread branch after a 200 response.
     */
    RelativeLayout llLoadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_copy);
        llLoadingView=findViewById(R.id.ll_loadingView);
        findViewById(R.id.iv_fh).setOnClickListener(this);
        // The request starts at once with this fixed text, not user input, and the whole share
        // text goes out as the url parameter, not just the link inside it.
        CreateVideoToWords("8.71 J@i.pq HIv:/ 11/03 复制打开抖音，看看【演示账号的作品】朝阳广场江景大两房 各位老表觉得如何# 南宁房产 ... https://video.example/demo01/");

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fh:
                finish();
                break;

        }
    }

    private  void CreateVideoToWords(final  String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url1 = new URL(Config.CreateVideoToWords);   //网址
                    //开启链接
                    HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                    //设置请求方式
                    connection.setRequestMethod("POST");
                    /**当有数据需要提交时,必须要有此句****/
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);    // Post 请求不能使用缓存
                    connection.setConnectTimeout(50000);
                    connection.setReadTimeout(50000);

                    connection.connect();
                    // The body is form-encoded and only the url value goes through URLEncoder, so
                    // "a b" becomes "a+b" while the session id is sent exactly as AppDataCache
                    // returns it.
                    String data = "session_id="+AppDataCache.getInstance().getSessionId()+"&url="+URLEncoder.encode(url, "UTF-8");
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(),"UTF-8"));
                    bw.write(data);
                    bw.close();

                    // Only a 200 reaches the UI branch; any other code ends the thread with no
                    // further action.
                    if (connection.getResponseCode() == 200){

                        final String result= LinksExtractorActivity.inputStream2String(connection.getInputStream());
                        JsonFormat.i("CreateVideoToWords" , JsonFormat.format(result));
                        // View changes must run on the main thread, so parsing and branching
                        // happen inside runOnUiThread rather than on the worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoadingView.setVisibility(View.GONE);
                                JSONObject r;
                                try {
                                    r = new JSONObject(result);
                                    // optString returns "" for a missing key, so an absent
                                    // resultCode falls through to the message checks instead of
                                    // throwing.
                                    if (r.optString("resultCode").equals("06")){
                                        startActivity(new Intent(LinkCopyActivity.this ,LoginActivity.class));

                                    }else if (r.optString("resultCode").equals("01")){
                                        findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);

                                    }else if (r.optString("message").contains("未开通会员")){
                                        DialogHelper.showOkDialog(LinkCopyActivity.this, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                            @Override
                                            public void onClickOk() {
                                                startActivity(new Intent(LinkCopyActivity.this, BuyMemberActivity.class));
                                            }
                                        });
                                    }else {
                                        showToast2(r.optString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }


}
