/*
 * Lets the user edit a list of recommend photos shown in three slots. It reads the saved URLs from
 * a comma-separated intent extra, lets the user delete a slot, and lets them add a picture from
 * the album or the camera. A picked picture appears in the next free slot at once and is then
 * compressed and uploaded on a worker thread. Only when the server replies with a file URL is that
 * URL appended to list_photos, which holds the slot order and is what gets saved. Confirm joins
 * list_photos back into one string and posts it to the edit endpoint; on success it broadcasts
 * refresh and closes the screen.
 */
package com.zalvivex.keyuanbao.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mario.library.drawable.DouYinLoadingDrawable;
import com.orhanobut.hawk.Hawk;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.GlideApp;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.PermissionHelper;
import com.zalvivex.keyuanbao.custom.TipDialog;
import com.zalvivex.keyuanbao.utils.PermissionUtils;
import com.zalvivex.keyuanbao.utils.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRecPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell a camera result from an album result;
     * neither matches the 1111 used for the settings screen.
     */
    private final int ALBUM_REQUEST_CODE = 0x01;
    private final int CAMERA_REQUEST_CODE = 0x02;
    private PromptDialog promptDialog;
    /**
     * The file the camera writes into. It is set in getPicFromCamera and read again in
     * onActivityResult to rebuild the same URI, so it must not change between the two calls.
     */
    private File tempFile;
    ImageView ivImageView1,ivImageView2,ivImageView3,ivGY,ivXQ;
    RelativeLayout llLoadingView;
    /**
     * Shows the photo count as n/3.
     */
    TextView tvAccount;
    /**
     * Remote URLs in slot order, where index 0 is slot 1. Its size also picks the slot a newly
     * chosen image goes into, and its contents are what confirm saves.
     */
    List<String> list_photos;
    /**
     * Compressed copy of the picked image. It is written on the UI thread in uploadImage and read
     * on the worker thread in uploadFile.
     */
    File img_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rec_photo);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_fbsj_pz).setOnClickListener(this);
        list_photos=new ArrayList<>();
        llLoadingView=findViewById(R.id.ll_loadingView);
        tvAccount=findViewById(R.id.tv_account);
        ivImageView1=findViewById(R.id.iv_imageView1);
        ivImageView2=findViewById(R.id.iv_imageView2);
        ivImageView3=findViewById(R.id.iv_imageView3);
        ImageView iv_shape_loading = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable douYinLoadingDrawable = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(douYinLoadingDrawable);
        // The spinner inside the loading view is animated from the start; the view itself is shown
        // and hidden around uploads and saves.
        douYinLoadingDrawable.start();
        findViewById(R.id.iv_delete1).setOnClickListener(this);
        findViewById(R.id.iv_delete2).setOnClickListener(this);
        findViewById(R.id.iv_delete3).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        promptDialog = new PromptDialog(this);
        promptDialog.getAlertDefaultBuilder().cancleAble(true).withAnim(true);
        String recommend_photos = getIntent().getStringExtra("recommend_photos");
        // Java's split drops trailing empty strings, but an empty extra still yields one empty
        // element: "" gives [""], while "a,b" gives [a, b].
        String[] split = recommend_photos.split(",");
        for (int i=0;i<split.length;i++){
            list_photos.add(split[i]);
        }
        if (list_photos.size()>0){
            // An empty first entry means no photos were saved, so it is removed rather than shown;
            // for "" the list ends up empty and every slot stays hidden.
            if (list_photos.get(0).length()>0){
                GlideApp.with(this).load(list_photos.get(0)).into(ivImageView1);
                findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
                tvAccount.setText("1/3");
            }else {
                list_photos.remove(0);
            }
        }
        // Each later check overwrites the counter, so it ends at the number of slots shown. At
        // three the add button is hidden because no slot is free.
        if (list_photos.size()>1){
            GlideApp.with(this).load(list_photos.get(1)).into(ivImageView2);
            findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
            tvAccount.setText("2/3");
        }
        if (list_photos.size()>2){
            GlideApp.with(this).load(list_photos.get(2)).into(ivImageView3);
            findViewById(R.id.ll_Linear3).setVisibility(View.VISIBLE);
            tvAccount.setText("3/3");
            findViewById(R.id.iv_fbsj_pz).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_fbsj_pz:
                // Builds the three-button sheet. The camera and album buttons check permissions
                // again when they are tapped.
                PromptButton cancelBtn = new PromptButton("取消", null);
                cancelBtn.setTextColor(Color.parseColor("#0076ff"));
                cancelBtn.setTextSize(15);
                PromptButton albumBtn = new PromptButton("相册", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // The Hawk flag records an earlier denial of storage. If the permission is
                        // still missing and the flag is set, the app shows its own dialog that
                        // points to settings instead of asking again; otherwise it requests the
                        // group and opens the album once access is granted.
                        if (ContextCompat.checkSelfPermission(AddRecPhotoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && Hawk.get("android.permission-group.STORAGE", false)) {
                            PermissionHelper.showCameraPermissionDialog(AddRecPhotoActivity.this, "手机存储");
                        } else {
                            PermissionUtils.permission("android.permission-group.STORAGE").callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    getPicFromAlbm();
                                }

                                @Override
                                public void onDenied() {
                                    // Remembered so that the next tap goes to the settings dialog
                                    // branch above.
                                    Hawk.put("android.permission-group.STORAGE", true);
                                }
                            }).request();
                        }

                    }
                });
                albumBtn.setTextSize(15);
                PromptButton cameraBtn = new PromptButton("拍照", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // Storage is checked before camera, each with its own denial flag, so an
                        // earlier storage denial is reported first.
                        if (ContextCompat.checkSelfPermission(AddRecPhotoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED && Hawk.get("android.permission-group.STORAGE", false)) {
                            PermissionHelper.showCameraPermissionDialog(AddRecPhotoActivity.this, "手机存储");
                        } else if (ContextCompat.checkSelfPermission(AddRecPhotoActivity.this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED && Hawk.get("android.permission-group.CAMERA", false)) {
                            PermissionHelper.showCameraPermissionDialog(AddRecPhotoActivity.this, "相机");
                        } else {
                            // All three permissions are requested together and onGranted opens the
                            // camera. A denial sets both flags, whichever permission was refused.
                            PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA").callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    getPicFromCamera();
                                }

                                @Override
                                public void onDenied() {
                                    Hawk.put("android.permission-group.STORAGE", true);
                                    Hawk.put("android.permission-group.CAMERA", true);
                                }
                            }).request();
                        }

                    }

                });
                cameraBtn.setTextSize(15);
                // On Android 11 and later without all-files access, the sheet is not shown at all;
                // the tip dialog only sends the user to the system settings screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    TipDialog tipDialog = new TipDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.dialog_btn_sure) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // That result comes back with request code 1111, which
                                // onActivityResult does not act on, so the user must tap the add
                                // button again to get the sheet.
                                startActivityForResult(intent, 1111);
                            }
                        }
                    });
                    tipDialog.setMessage("    \n此功能需要开启文件访问权限");
                    tipDialog.setBtnSure("确定");
                    tipDialog.setBtnCancel("取消");
                    tipDialog.show();
                } else {
                    promptDialog.showAlertSheet("", true, cancelBtn, cameraBtn, albumBtn);
                }

                break;
            case R.id.iv_delete1:
                // remove(0) shifts the remaining URLs left, so all slots are hidden and then slots
                // 1 and 2 are refilled from the list. Example: [a, b, c] becomes [b, c], slot 1
                // shows b, slot 2 shows c, and the counter reads 2/3.
                list_photos.remove(0);
                findViewById(R.id.ll_Linear1).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear2).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear3).setVisibility(View.GONE);
                if (list_photos.size()>0){
                    GlideApp.with(AddRecPhotoActivity.this).load(list_photos.get(0)).into(ivImageView1);
                    findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
                }
                if (list_photos.size()>1){
                    GlideApp.with(AddRecPhotoActivity.this).load(list_photos.get(1)).into(ivImageView2);
                    findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
                }
                // A slot is now free, so the add button is shown again.
                findViewById(R.id.iv_fbsj_pz).setVisibility(View.VISIBLE);
                tvAccount.setText(list_photos.size() + "/3");
                break;
            case R.id.iv_delete2:
                // Same redraw as the first delete: [a, b, c] becomes [a, c], so slot 2 now shows
                // c.
                list_photos.remove(1);
                findViewById(R.id.ll_Linear1).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear2).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear3).setVisibility(View.GONE);
                if (list_photos.size()>0){
                    GlideApp.with(AddRecPhotoActivity.this).load(list_photos.get(0)).into(ivImageView1);
                    findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
                }
                if (list_photos.size()>1){
                    GlideApp.with(AddRecPhotoActivity.this).load(list_photos.get(1)).into(ivImageView2);
                    findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.iv_fbsj_pz).setVisibility(View.VISIBLE);
                tvAccount.setText(list_photos.size() + "/3");
                break;
            case R.id.iv_delete3:
                // Removing the last entry leaves the first two in place: [a, b, c] becomes [a, b]
                // and the counter reads 2/3.
                list_photos.remove(2);
                findViewById(R.id.ll_Linear1).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear2).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear3).setVisibility(View.GONE);
                if (list_photos.size()>0){
                    GlideApp.with(AddRecPhotoActivity.this).load(list_photos.get(0)).into(ivImageView1);
                    findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
                }
                if (list_photos.size()>1){
                    GlideApp.with(AddRecPhotoActivity.this).load(list_photos.get(1)).into(ivImageView2);
                    findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.iv_fbsj_pz).setVisibility(View.VISIBLE);
                tvAccount.setText(list_photos.size() + "/3");
                break;
            case R.id.tv_confirm:
                // Each URL is prefixed with a comma and the leading comma is cut off afterwards.
                // [a, b] builds ",a,b" and sends "a,b". An empty list sends an empty string, which
                // onCreate reads back as no photos.
                String photos="";
                for (int i=0;i<list_photos.size();i++){
                    photos=photos+","+list_photos.get(i);
                }
                if (photos.length()==0){
                    EditRecommend("");
                }else {
                    EditRecommend(photos.substring(1));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result is in tempFile, not in data, because the capture intent was given
        // EXTRA_OUTPUT.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Rebuilds the same content URI that getPicFromCamera handed to the camera; it
                // needs the same authority, the package name plus .fileprovider.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile);
                // The slot is chosen by how many URLs list_photos already holds. Size 0 fills slot
                // 1, size 1 fills slot 2, and size 2 fills slot 3 and hides the add button. The
                // list does not change between the checks, so at most one branch runs.
                if (list_photos.size()==0){
                    GlideApp.with(AddRecPhotoActivity.this).load(uri).into(ivImageView1);
                    findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
                    tvAccount.setText("1/3");
                }
                if (list_photos.size()==1){
                    GlideApp.with(AddRecPhotoActivity.this).load(uri).into(ivImageView2);
                    findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
                    tvAccount.setText("2/3");
                }
                if (list_photos.size()==2){
                    GlideApp.with(AddRecPhotoActivity.this).load(uri).into(ivImageView3);
                    findViewById(R.id.ll_Linear3).setVisibility(View.VISIBLE);
                    tvAccount.setText("3/3");
                    findViewById(R.id.iv_fbsj_pz).setVisibility(View.GONE);
                }
                // The upload starts 300 ms later on this thread's looper. uploadImage shows the
                // loading view and hands the network work to a worker thread.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        //execute the task
                        uploadImage(uri);
                    }
                }, 300);
            } else {
                // Before Android 7 a plain file URI is used, matching the one that was given to
                // the camera.
                if (list_photos.size()==0){
                    GlideApp.with(AddRecPhotoActivity.this).load(Uri.fromFile(tempFile)).into(ivImageView1);
                    findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
                    tvAccount.setText("1/3");
                }
                if (list_photos.size()==1){
                    GlideApp.with(AddRecPhotoActivity.this).load(Uri.fromFile(tempFile)).into(ivImageView2);
                    findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
                    tvAccount.setText("2/3");
                }
                if (list_photos.size()==2){
                    GlideApp.with(AddRecPhotoActivity.this).load(Uri.fromFile(tempFile)).into(ivImageView3);
                    findViewById(R.id.ll_Linear3).setVisibility(View.VISIBLE);
                    tvAccount.setText("3/3");
                    findViewById(R.id.iv_fbsj_pz).setVisibility(View.GONE);
                }
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        //execute the task
                        uploadImage(Uri.fromFile(tempFile));
                    }
                }, 300);
            }
        }
        if (requestCode == ALBUM_REQUEST_CODE && resultCode == RESULT_OK) {
            // The album picker returns the chosen image as the URI in the result data, and the
            // same slot rule as the camera branch applies.
            Uri uri = data.getData();
            if (list_photos.size()==0){
                GlideApp.with(AddRecPhotoActivity.this).load(uri).into(ivImageView1);
                findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
                tvAccount.setText("1/3");
            }
            if (list_photos.size()==1){
                GlideApp.with(AddRecPhotoActivity.this).load(uri).into(ivImageView2);
                findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
                tvAccount.setText("2/3");
            }
            if (list_photos.size()==2){
                GlideApp.with(AddRecPhotoActivity.this).load(uri).into(ivImageView3);
                findViewById(R.id.ll_Linear3).setVisibility(View.VISIBLE);
                tvAccount.setText("3/3");
                findViewById(R.id.iv_fbsj_pz).setVisibility(View.GONE);
            }
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    //execute the task
                    uploadImage(uri);
                }
            }, 300);
        }
    }

    /**
     * Runs each upload on its own worker thread. Looper.prepare gives that thread a looper; nothing
     * is posted to it, so it is quit before Looper.loop, which then returns and the thread ends.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            //这里可以写耗时操作
            uploadFile();
            Message message = new Message();
            // handler was created with the activity on the main thread, so this message is
            // delivered there. It carries no data and handleMessage does nothing with it.
            handler.sendMessage(message);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    private void uploadImage(Uri imageUri) {
        // The loading view stays visible until the UI-thread callback in uploadFile, or an error,
        // hides it.
        llLoadingView.setVisibility(View.VISIBLE);
        Bitmap bitmap = null;
        try {
            // Decodes the full image through the content resolver. On IOException the bitmap stays
            // null and is still passed on.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // img_img is a field because the worker thread reads it in uploadFile.
        img_img = PersonalInfoActivity.compressImage(bitmap);
        // The worker thread starts only when compression produced a file.
        if (img_img != null) {
            new Thread(runnable).start();
        }

    }

    /**
     * Runs on the worker thread. It expects a JSON reply whose data object holds file_url, appends
     * that URL to list_photos, and hides the loading view on the UI thread; any other reply hides it
     * and shows an error.
     */
    private void uploadFile() {
        try {
            // Blocking upload of the compressed file. The reply is parsed as JSON, so a reply that
            // is not JSON, or one that lacks a data object, raises JSONException and goes to the
            // catch.
            String ret = UploadUtil.uploadPicFile(AddRecPhotoActivity.this, img_img, Config.Upload);
            JSONObject jsonObject = new JSONObject(ret);
            // optString yields an empty string when file_url is absent, and that empty string is
            // still appended to the list.
            String url = jsonObject.getJSONObject("data").optString("file_url");
            Log.v("uploadFile", jsonObject.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This append, on the UI thread that reads the list, is what moves the next
                    // pick into the next slot in onActivityResult.
                    list_photos.add(url);
                    llLoadingView.setVisibility(View.GONE);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            showNetworkError(llLoadingView);
        }
    }

    /**
     * 从相机获取
     */
    private void getPicFromCamera() {
        // The file is named by the current time in milliseconds, so each capture gets a new file
        // in the root of external storage.
        tempFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".png");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 a file URI cannot be passed to another app, so a FileProvider content
            // URI is used and the camera is granted write access to it.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            Log.e("getPicFromCamera", uri.toString());
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * 从相册获取
     */
    private void getPicFromAlbm() {
        // 从相册取图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Restricts the picker to images of any type.
        intent.setType("image/*");
        startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    /**
     * Saves the given comma-separated URL string for the current session, sent as the
     * recommend_photos form field.
     */
    private void EditRecommend(String photos) {
        llLoadingView.setVisibility(View.VISIBLE);
        // A new client is built for every save and stored in mOkHttpClient.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("recommend_photos", photos);
        Request request = new Request.Builder().url(Config.EditRecommend).post(formBody.build()).build();
        // enqueue runs the callbacks on an OkHttp background thread, so UI changes go through
        // runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the error handling is given the loading view, and the
                // screen stays open.
                showNetworkError(llLoadingView);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in res for both logging and the
                // success check.
                final String res = response.body().string();
                Log.v("EditRecommend", res);
                try {
                    // The parsed object is not used further. Parsing only makes a reply that is
                    // not JSON fall into the catch and show the network error.
                    JSONObject jsonObject = new JSONObject(res);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                            // Success is detected by the message text appearing anywhere in the
                            // raw reply. Any other reply just hides the loading view and leaves
                            // the screen open without a message.
                            if (res.contains("修改成功")){
                                showToast2("修改成功");
                                // The broadcast carries no extras; only its action, refresh,
                                // signals that the photos changed.
                                sendBroadcast(new Intent("refresh"));
                                finish();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetworkError(llLoadingView);
                }

            }
        });
    }

}
