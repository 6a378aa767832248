/*
 * Lets the user paste a share link, asks the server for a playable video address, plays it, and
 * can save that video to app storage. onResume checks the clipboard after a short delay and offers
 * to fill the input from it. The extract button shows the loading overlay and calls DelDyWatermark
 * on a worker thread. A resultCode of 01 stores the returned address in url_video and starts the
 * player; downMp4 later downloads that same address through getFileFromServer with a progress
 * dialog. inputStream2String is static and is also used by LinkCopyActivity.
 */
package com.zalvivex.keyuanbao.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mario.library.drawable.DouYinLoadingDrawable;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.AlertDialog;
import com.zalvivex.keyuanbao.custom.DialogHelper;
import com.zalvivex.keyuanbao.custom.JZVideoPlayer;
import com.zalvivex.keyuanbao.custom.TipDialog;
import com.zalvivex.keyuanbao.utils.JsonFormat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LinksExtractorActivity extends BaseActivity implements View.OnClickListener {
    JZVideoPlayer videoplayer;
    EditText et_url;
    RelativeLayout llLoadingView;
    /**
     * Empty until DelDyWatermark gets resultCode 01, replaced by each later success, and read by
     * downMp4 as the download address.
     */
    String url_video="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links_extractor);
        videoplayer=findViewById(R.id.videoplayer);
        videoplayer.setSystemTimeAndBattery();
        findViewById(R.id.iv_fh).setOnClickListener(this);
        findViewById(R.id.tv_qcnr).setOnClickListener(this);
        findViewById(R.id.tv_lktq).setOnClickListener(this);
        findViewById(R.id.tv_ljbc).setOnClickListener(this);
        et_url=findViewById(R.id.et_url);
        llLoadingView=findViewById(R.id.ll_loadingView);
        ImageView imageView = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
        imageView.setImageDrawable(drawable);
        // The loading drawable is started once here and keeps running; the overlay's visibility
        // alone decides when it is seen.
        drawable.start();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The clipboard check is posted 100 ms later on a Handler made on the main thread instead
        // of running inline, and it runs on every resume, so returning to the screen with text
        // still copied asks again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCopy(LinksExtractorActivity.this);
            }
        },100);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fh:
                finish();
                break;
            case R.id.tv_qcnr:
                // Clears only the input; url_video and the player keep the last extracted video.
                et_url.setText("");

                break;
            case R.id.tv_lktq:
                // Shown here and hidden again when DelDyWatermark gets its answer or fails.
                llLoadingView.setVisibility(View.VISIBLE);
                hideKeyboard();
                // The text is sent as typed, so an empty field still goes to the server.
                DelDyWatermark(et_url.getText().toString());

                break;
            case R.id.tv_ljbc:
                downMp4();
                break;
        }
    }
    /**
     * Blocks until end of stream, so call it off the main thread. Lines are joined with no
     * separator ("a\nb" becomes "ab"), which keeps JSON valid because its line breaks are only
     * whitespace. Bytes are decoded with the platform default charset.
     */
    public static String inputStream2String(InputStream inputStream) throws IOException {
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = bufReader.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Player resources are released when the screen goes away; playback was started in
        // DelDyWatermark's success branch.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * The download runs off the UI thread, and the dialog cannot be dismissed by touching outside
     * it. A failed download closes the dialog and says so.
     */
    private void downMp4(){
        // 创建进度条对话框
        final ProgressDialog pd = new ProgressDialog(this);
        // 设置对话框消息
        pd.setMessage("下载中...");
        // 设置対话框进度风格（水平）
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置点击外部不能取消
        pd.setCanceledOnTouchOutside(false);
        // 显示对话框
        pd.show();

        new Thread() {
            public void run() {
                try {
                    // If nothing has been extracted yet, url_video is "", so new URL("") throws
                    // MalformedURLException and the catch reports failure.
                    File file = getFileFromServer(url_video, pd);
                    // A null return means external storage is not mounted; turning it into an
                    // exception sends it down the single failure path below.
                    if (file == null) {
                        throw new IOException("external storage not mounted");
                    }
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://" + file)));
                    sleep(1000);
                    pd.dismiss();
                    showToast2("保存成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                    showToast2("保存失败");
                }
            }
        }.start();

    }


    /**
     * @param path 文件的下载地址
     * @param pd   进度条对话框
     * @return 下载后的文件，存储不可用时返回 null
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength() / 1024);//设置进度条的最大值
            InputStream is = conn.getInputStream();
            // The video is saved under the app's private files directory in the subfolder lfmf.
            // mkdir creates only this last level, which is enough because getFilesDir returns an
            // existing directory.
            String PATH = getFilesDir().getPath()+"/lfmf";
            File path1 = new File(PATH);
            if (!path1.exists()) {
                path1.mkdir();
            }
            // The file name is fixed, so every download overwrites the previous video.
            File file = new File(path1 , "lfmf.mp4");
            FileOutputStream fos = new FileOutputStream(file);

            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // read may return fewer than 1024 bytes, so only len bytes are written and added to
            // total.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                //获取当前下载量
                pd.setProgress(total / 1024);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }


    private  void DelDyWatermark(final  String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same request shape as LinkCopyActivity's call, sent to the
                    // Config.DelDyWatermark endpoint with 50-second connect and read timeouts.
                    URL url1 = new URL(Config.DelDyWatermark);   //网址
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
                    // Only the url value is URL-encoded; the session id is sent as AppDataCache
                    // returns it.
                    String data = "session_id="+AppDataCache.getInstance().getSessionId()+"&url="+URLEncoder.encode(url, "UTF-8");
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(),"UTF-8"));
                    bw.write(data);
                    bw.close();

                    // Non-200 codes are turned into an IOException so they share the catch block
                    // below with connection and read failures.
                    if (connection.getResponseCode() == 200){

                        final String result= inputStream2String(connection.getInputStream());
                        JsonFormat.i("DelDyWatermark" , JsonFormat.format(result));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoadingView.setVisibility(View.GONE);
                                JSONObject r;
                                try {
                                    r = new JSONObject(result);
                                    // 06 opens the login screen; 01 is success, and its data field
                                    // holds the video address.
                                    if (r.optString("resultCode").equals("06")){
                                        startActivity(new Intent(LinksExtractorActivity.this ,LoginActivity.class));

                                    }else if (r.optString("resultCode").equals("01")){
                                        findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
                                        if (videoplayer!=null){
                                            // Stored before playback so the save button downloads
                                            // exactly the address the player was given.
                                            url_video=r.optString("data");
                                            videoplayer.setUp(r.optString("data"), 0,"");
                                            videoplayer.startVideo();
                                            videoplayer.backButton.setVisibility(View.GONE);
                                        }

                                    }else if (r.optString("message").contains("未开通会员")){
                                        DialogHelper.showOkDialog(LinksExtractorActivity.this, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                            @Override
                                            public void onClickOk() {
                                                startActivity(new Intent(LinksExtractorActivity.this, BuyMemberActivity.class));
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


                    } else {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Called on the worker thread, with the overlay, for every failure that
                    // happens before the UI runnable is posted.
                    showNetworkError(llLoadingView);
                }
            }
        }).start();
    }

    private void getCopy(final Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

// 判断是否有复制内容，如果没有直接返回，不做操作
        if (cmb == null || !cmb.hasPrimaryClip() || !cmb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return;
        }

        ClipData cd = cmb.getPrimaryClip();

// 判断ClipData是否为空，如果为空直接返回，不做操作
        if (cd == null) {
            return;
        }

        // Only the first item is used; any further items in the clip are ignored.
        final ClipData.Item item = cd.getItemAt(0);

        // Stops here for items that carry no text, such as a URI or intent.
        if (item.getText()==null){
            return;
        }
        TipDialog dialog = new TipDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button acts, copying the clipboard text into the input; cancel
                // or any other id does nothing here.
                switch (v.getId()){
                    case R.id.dialog_btn_sure:
                        et_url.setText(item.getText().toString());
                        break;
                }

            }
        });

        dialog.setTitle("温馨提示");
        dialog.setMessage("是否使用粘贴板里的链接");
        dialog.setMessageSize(15);
        dialog.setBtnSure("确定");
        dialog.setBtnCancel("取消");
        dialog.show();

    }
}
