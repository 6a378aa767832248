/*
 * Collects a post from a form and publishes it. The user chooses a type by tapping one of two
 * rows, picks a firm from a list cached in Hawk under "AllFirm", fills in name, phone and content,
 * and attaches up to three images from the media picker or the camera. Publishing checks the
 * fields and then uploads the images one at a time: uploadImage decodes and recompresses a file, a
 * new thread runs uploadFile1, and uploadFile1 either starts the next image on the UI thread or
 * calls PopularizeAdd. pickedImages is the shared ordered list that the picker, the camera result
 * and the delete buttons change, and the upload chain reads it by the index upload_location.
 */
package com.zalvivex.keyuanbao.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanmei.yidouxiao.custom.SelectScopeDialog;
import com.lzy.imagepicker.bean.ImageItem;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.orhanobut.hawk.Hawk;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.GlideApp;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.PermissionHelper;
import com.zalvivex.keyuanbao.custom.TipDialog;
import com.zalvivex.keyuanbao.helper.FileHelper;
import com.zalvivex.keyuanbao.helper.PhotoHelper;
import com.zalvivex.keyuanbao.mediapick.MediaPicker;
import com.zalvivex.keyuanbao.mediapick.entity.MediaEntity;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.PermissionUtils;
import com.zalvivex.keyuanbao.utils.UploadUtil;
import com.zalvivex.keyuanbao.utils.UtilsStyle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every control, and it receives firm choices from
 * SelectScopeDialog through selected().
 */
public class PostBusinessActivity extends BaseActivity implements View.OnClickListener, SelectScopeDialog.SelectListener {

    private final int REQUEST_CODE_SELECT = 100;
    private final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Caps the number of attached images. The picker is asked only for the free slots, so with one
     * image already attached it may return at most two more.
     */
    private int maxImgCount = 3;
    EditText etName,etPhone,etContent;
    TextView tvFirmId;
    ImageView ivGY,ivXQ;
    ImageView ivImageView1;
    ImageView ivImageView2;
    ImageView ivImageView3;
    /**
     * firm_id stays empty until selected() runs, and PopularizeAdd sends whatever it holds at that
     * moment.
     */
    String firm_id = "", image = "";
    RelativeLayout llLoadingView;

    /**
     * Holds the firm list read from Hawk. Its order fixes the positions the selection dialog
     * reports, because firmNames is built from it index by index.
     */
    ArrayList<MainFiveFragment.Entity3> mDataList3;
    private ArrayList<String> firmNames;
    private SelectScopeDialog selectScopeDialog;      //选项框
    /**
     * Set by getPicFromCamera just before the camera starts, and read back in onActivityResult.
     */
    private File tempFile;
    private String filePath;
    private ArrayList<ImageItem> selImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_business);

        // Every clickable control routes to onClick below, which dispatches on the view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_gongying).setOnClickListener(this);
        findViewById(R.id.ll_xvqiu).setOnClickListener(this);
        findViewById(R.id.ll_hylx).setOnClickListener(this);
        findViewById(R.id.tv_publish).setOnClickListener(this);
        findViewById(R.id.iv_fbsj_pz).setOnClickListener(this);
        findViewById(R.id.iv_delete1).setOnClickListener(this);
        findViewById(R.id.iv_delete2).setOnClickListener(this);
        findViewById(R.id.iv_delete3).setOnClickListener(this);
        // This overlay is shown while images upload and the post is sent, and it is hidden on a
        // read failure.
        llLoadingView = findViewById(R.id.ll_loadingView);

        // The loading drawable is started once here. Whether it can be seen depends only on the
        // visibility of llLoadingView.
        ImageView iv_shape_loading = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable douYinLoadingDrawable = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(douYinLoadingDrawable);
        douYinLoadingDrawable.start();

        // Created before any activity result can arrive, because onActivityResult and onClick both
        // read it.
        pickedImages = new ArrayList<>();
        ivGY = findViewById(R.id.iv_gy);
        ivXQ = findViewById(R.id.iv_xq);
        ivImageView1 = findViewById(R.id.iv_imageView1);
        ivImageView2 = findViewById(R.id.iv_imageView2);
        ivImageView3 = findViewById(R.id.iv_imageView3);
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        tvFirmId = findViewById(R.id.tv_firm_id);
        etContent = findViewById(R.id.et_content);

        mDataList3 = Hawk.get("AllFirm");
        firmNames = new ArrayList<>();
        firmNames.clear();

        // Built once and reused for the image-source sheet that onClick shows.
        promptDialog = new PromptDialog(this);
        promptDialog.getAlertDefaultBuilder().cancleAble(true).withAnim(true);
        //获取到的列表长度
        for (int i = 0; i < mDataList3.size(); i++) {
            firmNames.add(mDataList3.get(i).getFirm_name());
        }

        // The dialog is built and wired once, and later show() calls reuse it.
        if (selectScopeDialog == null) {
            this.selectScopeDialog = new SelectScopeDialog(this);
            this.selectScopeDialog.setSelectListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the status bar mode is applied again after returning from the
        // picker, the camera or settings.
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back://返回
                finish();
                break;
            // The two rows switch type between "1" and "2" and swap the two check images.
            // PopularizeAdd sends the last value chosen.
            case R.id.ll_gongying://供应
                type = "1";
                ivGY.setImageResource(R.drawable.gouxuan);
                ivXQ.setImageResource(R.drawable.gouxuan_pre);
                break;
            case R.id.ll_xvqiu://需求
                type = "2";
                ivGY.setImageResource(R.drawable.gouxuan_pre);
                ivXQ.setImageResource(R.drawable.gouxuan);
                break;
            case R.id.ll_hylx://行业类型
                selectScopeDialog.show(firmNames);
                break;
            // The checks run in order and the first empty field stops with a toast, so only one
            // message shows per tap.
            case R.id.tv_publish://发布
                if (etName.getText().length()==0){
                    showToast2("请输入联系人");
                    return;
                }
                if (etPhone.getText().length()==0){
                    showToast2("请输入电话号码");
                    return;
                }
                // tvFirmId is filled only by selected(), so empty text means no firm has been
                // chosen yet.
                if (tvFirmId.getText().length()==0){
                    showToast2("请选择行业类型");
                    return;
                }
                if (etContent.getText().length()==0){
                    showToast2("请输入内容");
                    return;
                }
                // At least one image is required. The chain state is reset and the first image is
                // uploaded; each later image is started from uploadFile1 after the one before it
                // succeeds.
                if (pickedImages.size() == 0) {
                    showToast2("请选择图片");
                    return;
                } else {
                    llLoadingView.setVisibility(View.VISIBLE);
                    upload_location = 0;
                    uploadedUrls = "";
                    uploadImage(new File(pickedImages.get(upload_location).getPath()));
                }
                break;
            // Removes the first image, hides all three slots, then redraws from the list so the
            // remaining images shift left. For example, [A,B,C] becomes [B,C], with B in slot 1
            // and C in slot 2. With at most three images, a removal leaves at most two, so only
            // two slots are redrawn. The add button is shown again because a slot is now free.
            case R.id.iv_delete1:
                pickedImages.remove(0);
                findViewById(R.id.ll_Linear1).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear2).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear3).setVisibility(View.GONE);
                if (pickedImages.size() > 0) {
                    GlideApp.with(this).load(pickedImages.get(0).getPath()).into(ivImageView1);
                    findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
                }
                if (pickedImages.size() > 1) {
                    GlideApp.with(this).load(pickedImages.get(1).getPath()).into(ivImageView2);
                    findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.iv_fbsj_pz).setVisibility(View.VISIBLE);
                break;
            // Same redraw as the first delete button, after removing the image at index 1.
            case R.id.iv_delete2:
                pickedImages.remove(1);
                findViewById(R.id.ll_Linear1).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear2).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear3).setVisibility(View.GONE);
                if (pickedImages.size() > 0) {
                    GlideApp.with(this).load(pickedImages.get(0).getPath()).into(ivImageView1);
                    findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
                }
                if (pickedImages.size() > 1) {
                    GlideApp.with(this).load(pickedImages.get(1).getPath()).into(ivImageView2);
                    findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.iv_fbsj_pz).setVisibility(View.VISIBLE);
                break;
            // Same redraw as the first delete button, after removing the image at index 2.
            case R.id.iv_delete3:
                pickedImages.remove(2);
                findViewById(R.id.ll_Linear1).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear2).setVisibility(View.GONE);
                findViewById(R.id.ll_Linear3).setVisibility(View.GONE);
                if (pickedImages.size() > 0) {
                    GlideApp.with(this).load(pickedImages.get(0).getPath()).into(ivImageView1);
                    findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
                }
                if (pickedImages.size() > 1) {
                    GlideApp.with(this).load(pickedImages.get(1).getPath()).into(ivImageView2);
                    findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.iv_fbsj_pz).setVisibility(View.VISIBLE);
                break;
            // Builds a sheet with cancel, camera and album buttons. On Android 11 and later
            // without all-files access, a TipDialog pointing to settings is shown instead of the
            // sheet.
            case R.id.iv_fbsj_pz: //发布图片
                PromptButton promptButton1 = new PromptButton("取消", null);
                promptButton1.setTextColor(Color.parseColor("#0076ff"));
                promptButton1.setTextSize(15);
                PromptButton promptButton2 = new PromptButton("相册", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // The Hawk flag under the STORAGE group is set to true in onDenied below.
                        // Once it is set and the permission is still missing, the helper dialog is
                        // shown instead of asking the system again.
                        if (ContextCompat.checkSelfPermission(PostBusinessActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.STORAGE, false)) {
                            PermissionHelper.showCameraPermissionDialog(PostBusinessActivity.this, "手机存储");
                        } else {
                            // On Android 6 and later, an explanation banner is shown while the
                            // system prompt is up, and both callbacks hide it again.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    findViewById(R.id.ll_permission_storage).setVisibility(View.VISIBLE);
                                }
                            }
                            PermissionUtils.permission(Manifest.permission_group.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    findViewById(R.id.ll_permission_storage).setVisibility(View.GONE);
                                    // Requests only the free slots. For example, with 1 image
                                    // attached, maxImgCount - 1 = 2. The result comes back to
                                    // onActivityResult with request 200.
                                    MediaPicker.create(PostBusinessActivity.this)
                                            .setMaxPickNum(maxImgCount - pickedImages.size())
                                            .setMediaType(1)
                                            .forResult(200);
                                }

                                @Override
                                public void onDenied() {
                                    findViewById(R.id.ll_permission_storage).setVisibility(View.GONE);
                                    // Records the denial so the next tap takes the helper-dialog
                                    // branch above.
                                    Hawk.put(Manifest.permission_group.STORAGE, true);
                                }
                            }).request();
                        }
                    }
                });
                promptButton2.setTextSize(15);
                PromptButton promptButton3 = new PromptButton("拍照", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // Same flow as the album button, but for the camera permission and its own
                        // Hawk flag.
                        if (ContextCompat.checkSelfPermission(PostBusinessActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.CAMERA, false)) {
                            PermissionHelper.showCameraPermissionDialog(PostBusinessActivity.this, "相机");
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    findViewById(R.id.ll_permission_camera).setVisibility(View.VISIBLE);
                                }
                            }
                            PermissionUtils.permission(Manifest.permission.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    findViewById(R.id.ll_permission_camera).setVisibility(View.GONE);
                                    // Starts the camera with tempFile as the output target. The
                                    // photo is added in onActivityResult under
                                    // CAMERA_REQUEST_CODE.
                                    getPicFromCamera();
                                }

                                @Override
                                public void onDenied() {
                                    findViewById(R.id.ll_permission_camera).setVisibility(View.GONE);
                                    Hawk.put(Manifest.permission_group.CAMERA, true);
                                }
                            }).request();
                        }
                    }
                });
                promptButton3.setTextSize(15);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()){

                    TipDialog tipDialog = new TipDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the confirm button opens the all-files access settings for this
                            // package. Any other button id does nothing here.
                            if(v.getId() == R.id.dialog_btn_sure){
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 1111);
                            }
                        }
                    });
                    tipDialog.setMessage("    \n此功能需要开启文件访问权限");
                    tipDialog.setBtnSure("确定");
                    tipDialog.setBtnCancel("取消");
                    tipDialog.show();
                }else {
                    // Buttons are passed in the order cancel, camera, album.
                    promptDialog.showAlertSheet("", true, promptButton1, promptButton3, promptButton2);
                }
                break;
        }
    }

    @Override
    public void selected(String str, int position) {
        // Shows the chosen firm name, which the publish check relies on to tell whether a firm was
        // chosen.
        tvFirmId.setText(str);
        // position comes from the dialog built on firmNames, so it lines up with mDataList3 (see
        // onCreate).
        firm_id = mDataList3.get(position).getFirm_id();
    }

    private PromptDialog promptDialog;
    /**
     * Holds the compressed file of the image currently being uploaded. uploadImage sets it on the
     * UI thread and uploadFile1 reads it on the background thread.
     */
    File compressedImage;
    private String mFile;

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Each request branch below is checked on its own, and the slot refresh at the end runs
        // after every result, including cancelled ones.
        super.onActivityResult(request, result, data);
        // This branch only stores the crop result in mFile. It does not add anything to pickedImages.
        if (request == 1002 && result == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri imageuri = FileProvider.getUriForFile(this, PostBusinessActivity.this.getPackageName() + ".provider", tempFile);
                mFile = PhotoHelper.clipPhoto(this, imageuri);
            } else {
                mFile = PhotoHelper.clipPhoto(this, Uri.fromFile(tempFile));
            }
        }
        // tempFile is the file set by getPicFromCamera just before the camera was launched, and
        // its URI takes the same authority the camera was given.
        if (request == CAMERA_REQUEST_CODE && result == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FileHelper turns the content URI back into a file path, because the upload chain
                // opens images with new File(path).
                Uri imageuri = FileProvider.getUriForFile(this, PostBusinessActivity.this.getPackageName() + ".fileprovider", tempFile);
                MediaEntity mediaEntity = new MediaEntity();
                mediaEntity.setPath(FileHelper.getFileAbsolutePath(this, imageuri));
                pickedImages.add(mediaEntity);
            } else {
                MediaEntity mediaEntity = new MediaEntity();
                mediaEntity.setPath(FileHelper.getFileAbsolutePath(this, Uri.fromFile(tempFile)));
                pickedImages.add(mediaEntity);
            }
        }

        // Appends the whole picker batch. Since the picker was limited to the free slots, the
        // total stays at three or fewer.
        if (request == 200 && result == RESULT_OK && data != null) {
            pickerResults = MediaPicker.obtainMediaResults(data);
            pickedImages.addAll(pickerResults);
        }

        // Slots are only made visible here, and the delete handlers are what hide them. Filling
        // the third slot also hides the add button, so no further images can be requested.
        if (pickedImages.size() > 0) {
            GlideApp.with(this).load(pickedImages.get(0).getPath()).into(ivImageView1);
            findViewById(R.id.ll_Linear1).setVisibility(View.VISIBLE);
        }
        if (pickedImages.size() > 1) {
            GlideApp.with(this).load(pickedImages.get(1).getPath()).into(ivImageView2);
            findViewById(R.id.ll_Linear2).setVisibility(View.VISIBLE);
        }
        if (pickedImages.size() > 2) {
            GlideApp.with(this).load(pickedImages.get(2).getPath()).into(ivImageView3);
            findViewById(R.id.ll_Linear3).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_fbsj_pz).setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the file through MediaStore using a file URI, recompresses it with compressImage,
     * and starts a new thread per image that uploads compressedImage.
     */
    private void uploadImage(File file) {
        Uri uri = Uri.fromFile(file);
        // If decoding fails, the publish stops here and the form is usable again.
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            llLoadingView.setVisibility(View.GONE);
            showToast("图片读取失败");
            return;
        }
        compressedImage = compressImage(bitmap);
        if (compressedImage != null) {
            new Thread(runnable1).start();
        }
    }

    /**
     * Index of the next image in pickedImages to upload. It also equals the number already uploaded.
     */
    int upload_location = 0;
    String uploadedUrls = "";

    Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * uploadFile1 runs synchronously on this background thread. The UI work it needs is posted
     * back with runOnUiThread.
     */
    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            uploadFile1();
            Message msg = new Message();
            handler1.sendMessage(msg);
            // Nothing posts to this thread's looper, so it is quit and the thread ends.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };

    /**
     * Encodes as JPEG at quality 100, then drops the quality by 10 until the result is no larger
     * than 500 KB or the quality reaches 0. The check uses integer division by 1024, so up to
     * 513,023 bytes pass.
     */
    public File compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Each pass re-encodes from the original bitmap, not from the previous output. For
        // instance, 800 KB at 100, then 600 KB at 90, then 450 KB at 80 stops at quality 80.
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > 500 && options > 0) {  //循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        // The name has a resolution of one second. Two compressions in the same second get the
        // same name, and the later write replaces the file.
        String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        // The file is written to the app's private files directory, with JPEG bytes under a .png
        // name.
        File files = new File(getFilesDir().getPath(), filename + ".png");
        FileOutputStream fos = null;
        // If opening or writing fails, the exception is only printed and the File object is still
        // returned.
        try {
            fos = new FileOutputStream(files);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return files;
    }

    String file_url = "";

    private void uploadFile1() {
        try {
            // Sends compressedImage to Config.Upload and returns the server reply as a string,
            // which is why this runs off the UI thread.
            String uploadReply = UploadUtil.uploadPicFile(this, compressedImage, Config.Upload);
            // The server reply is expected to carry data.file_url. A reply that is not JSON, or has
            // no data object (not 01), ends in the catch below, and the chain stops with the
            // loading view hidden and an error shown.
            file_url = new JSONObject(uploadReply).optJSONObject("data").optString("file_url");
            // Builds a list with a leading comma. For example, after two uploads of a and b it is
            // ",a,b".
            uploadedUrls = uploadedUrls + "," + file_url;
            // Incremented before posting to the UI thread, so the runnable below sees the index of
            // the next image.
            upload_location++;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // pickedImages is read again here, so this compares against the current image count.
                    if (upload_location < pickedImages.size()) {
                        uploadImage(new File(pickedImages.get(upload_location).getPath()));
                    } else {
                        // All images are uploaded, so the form is sent with the collected URLs.
                        PopularizeAdd();
                    }
                }
            });
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            showNetworkError(llLoadingView);
        }
    }

    /**
     * Defaults to "1" when neither type row has been tapped.
     */
    private String type="1";
    private void PopularizeAdd() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder params = new FormBody.Builder();
        // The session id comes from AppDataCache, and the other fields are read from the form at
        // send time.
        params.add("session_id", AppDataCache.getInstance().getSessionId());
        params.add("type", type);
        params.add("firm_id", firm_id);
        params.add("name", etName.getText().toString());
        params.add("phone", etPhone.getText().toString());
        params.add("content", etContent.getText().toString());
        // Drops the leading comma, e.g. ",a,b" becomes "a,b". This is only reached after at least
        // one upload, so uploadedUrls is not empty.
        params.add("image", uploadedUrls.substring(1));
        // The form is posted to Config.PopularizeAdd.
        Request request = new Request.Builder().url(Config.PopularizeAdd).post(params.build()).build();
        // The request is always built as POST, so this block always runs. It logs each form field
        // on its own line, with values URL-decoded.
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    // the session id is kept out of the log
                    String value = "session_id".equals(body.encodedName(i)) ? "***" : body.encodedValue(i);
                    sb.append(body.encodedName(i) + " = " + value + "\n");
                }
                // Removes the trailing newline. The body always has seven fields, so the builder
                // is never empty here.
                sb.delete(sb.length() - 1, sb.length());
                try {
                    Log.v("BASE_URLGetArticle", "|\nRequestParams:{\n" + URLDecoder.decode(sb.toString(), "UTF-8") + "\n}");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // The call runs asynchronously. Both callbacks run off the UI thread, which is why
        // onResponse switches to the UI thread before touching views.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showNetworkError(llLoadingView);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, before switching threads, and is passed
                // in as a final string.
                final String json = response.body().string();
                PostBusinessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.v("PopularizeAdd", JsonFormat.format(json));

                            JSONObject jsonObject = new JSONObject(json);
                            // result codes 06 and 03 are ignored here
                            if (!jsonObject.optString("resultCode").equals("06")
                                    && !jsonObject.optString("resultCode").equals("03")) {
                                // Both branches show the server message and close the activity.
                                // Only the codes 06 and 03 leave the activity open.
                                if (jsonObject.optString("resultCode").equals("01")) {
                                    showToast2(jsonObject.optString("message"));
                                    finish();
                                } else {
                                    showToast2(jsonObject.optString("message"));
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showNetworkError(llLoadingView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates the target file in the external storage root, named by the current time in
     * milliseconds, and stores it in tempFile for the result handler. On Android 7 and later the
     * camera gets a FileProvider content URI with write permission; older versions get a plain
     * file URI.
     */
    private void getPicFromCamera() {
        tempFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".png");
        Intent takeFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any existing flags. The write grant lets the camera app write into
            // the content URI.
            takeFromCameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri fileuri = FileProvider.getUriForFile(this, PostBusinessActivity.this.getPackageName() + ".fileprovider", tempFile);
            takeFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
            Log.e("getPicFromCamera", fileuri.toString());
        } else {
            takeFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(takeFromCameraIntent, CAMERA_REQUEST_CODE);
    }

    /**
     * Holds the latest picker batch only. pickedImages keeps the running ordered list that the
     * slots and the upload chain use.
     */
    List<MediaEntity> pickerResults;
    List<MediaEntity> pickedImages;
    private final int ALBUM_REQUEST_CODE = 1;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private final int CAMERA_REQUEST_CODE = 2;
    private final int CROP_SMALL_PICTURE = 3;
}
