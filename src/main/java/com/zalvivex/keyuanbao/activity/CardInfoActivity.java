/*
 * Lets the user edit a business card. onCreate fills the form from Intent extras. The confirm
 * button checks the required fields and posts them as one form to Config.EditCardInfo,
 * broadcasting "refresh" and finishing on a "01" reply. The card style is chosen in
 * CardPlateActivity, and its result (request code 1) replaces card_style and image. A new logo
 * passes through several activity results: a camera or album pick goes to PhotoHelper.clipPhoto,
 * whose path lands in mFile; the 1003 result then decodes, compresses and saves it, and a worker
 * thread uploads it and stores the returned URL in company_logo.
 */
package com.zalvivex.keyuanbao.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.orhanobut.hawk.Hawk;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.PermissionHelper;
import com.zalvivex.keyuanbao.helper.PhotoHelper;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.PermissionUtils;
import com.zalvivex.keyuanbao.utils.UploadUtil;
import com.zalvivex.keyuanbao.utils.UtilsStyle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
 * Acts as the single click listener for the back, style, logo and confirm views wired in onCreate,
 * and onClick dispatches on the view id.
 */
public class CardInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Name, phone, WeChat number and company address are required by the confirm check; the other
     * fields are sent even when empty.
     */
    EditText etName,etPhone,etCompany,etDepart,etPosition,etWechatNo,etMail,etCompanyAddress;

    /**
     * These default to "" so the equals and length calls on them work when the launching intent
     * lacks these extras.
     */
    String card_style = "",company_logo = "",image = "";
    TextView tvStyle;
    RelativeLayout llLoadingView;
    /**
     * Camera output file from PhotoHelper.getPicFromCamera; the 1002 result builds its Uri from
     * this file, not from the returned Intent.
     */
    private File tempFile;
    RoundedImageView ivLogoImg;
    /**
     * Path returned by PhotoHelper.clipPhoto for both the camera and the album result, decoded
     * when the 1003 result arrives.
     */
    private String mFile;
    /**
     * Last decoded logo bitmap, shown in ivLogoImg and handed to ulogo for compression and upload.
     */
    Bitmap photo = null;
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_zxys).setOnClickListener(this);
        findViewById(R.id.tv_queding).setOnClickListener(this);
        findViewById(R.id.ll_logo).setOnClickListener(this);
        tvStyle = findViewById(R.id.tv_style);

        llLoadingView = findViewById(R.id.ll_loadingView);
        ivLogoImg = findViewById(R.id.iv_logo_img);
        // A single dialog built once here is reused for every logo action sheet, so the cancelable
        // and animated settings apply to each showing.
        promptDialog = new PromptDialog(this);
        promptDialog.getAlertDefaultBuilder().cancleAble(true).withAnim(true);

        ImageView ivLoadingDouyin = findViewById(R.id.iv_shape_loading);
        // The spinner is started once here; in this class, only the visibility of llLoadingView
        // decides whether it is seen.
        DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
        ivLoadingDouyin.setImageDrawable(drawable);
        drawable.start();

        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        etCompany = findViewById(R.id.et_company);
        etDepart = findViewById(R.id.et_depart);
        etPosition = findViewById(R.id.et_position);
        etWechatNo = findViewById(R.id.et_wechat_no);
        etMail = findViewById(R.id.et_mail);
        etCompanyAddress = findViewById(R.id.et_company_address);

        // The null check keeps the "" default when the extra is absent, so card_style and image
        // are never null at this point.
        if(getIntent().getStringExtra("card_style") != null)
            card_style = getIntent().getStringExtra("card_style");

        if(getIntent().getStringExtra("image") != null)
            image = getIntent().getStringExtra("image");

        // Only the codes "1" to "8" set a label. Any other value, including "", leaves tvStyle
        // with its layout text, and the confirm check reads that text.
        if(card_style.equals("1"))
            tvStyle.setText("极简版");
        else if(card_style.equals("2"))
            tvStyle.setText("商务版");
        else if(card_style.equals("3"))
            tvStyle.setText("大气版");
        else if(card_style.equals("4"))
            tvStyle.setText("简约版");
        else if(card_style.equals("5"))
            tvStyle.setText("黑金版");
        else if(card_style.equals("6"))
            tvStyle.setText("清新版");
        else if(card_style.equals("7"))
            tvStyle.setText("古典版");
        else if(card_style.equals("8"))
            tvStyle.setText("可爱版");

        // Absent or empty extras leave the field as the layout set it, so only real values
        // overwrite it.
        if(getIntent().getStringExtra("name") != null && getIntent().getStringExtra("name").length() > 0)
            etName.setText(getIntent().getStringExtra("name"));

        if(getIntent().getStringExtra("phone") != null && getIntent().getStringExtra("phone").length() > 0)
            etPhone.setText(getIntent().getStringExtra("phone"));

        if(getIntent().getStringExtra("company") != null && getIntent().getStringExtra("company").length() > 0)
            etCompany.setText(getIntent().getStringExtra("company"));

        // An existing logo URL is both shown through Glide and kept in company_logo, so a submit
        // without a new upload sends it again.
        if(getIntent().getStringExtra("company_logo") != null && getIntent().getStringExtra("company_logo").length() > 0) {
            company_logo = getIntent().getStringExtra("company_logo");
            Glide.with(this).load(company_logo).into(ivLogoImg);
        }


        if(getIntent().getStringExtra("depart") != null && getIntent().getStringExtra("depart").length() > 0)
            etDepart.setText(getIntent().getStringExtra("depart"));

        if(getIntent().getStringExtra("position") != null && getIntent().getStringExtra("position").length() > 0)
            etPosition.setText(getIntent().getStringExtra("position"));

        if(getIntent().getStringExtra("wechat_no") != null && getIntent().getStringExtra("wechat_no").length() > 0)
            etWechatNo.setText(getIntent().getStringExtra("wechat_no"));

        if(getIntent().getStringExtra("mail") != null && getIntent().getStringExtra("mail").length() > 0)
            etMail.setText(getIntent().getStringExtra("mail"));

        if(getIntent().getStringExtra("company_address") != null && getIntent().getStringExtra("company_address").length() > 0)
            etCompanyAddress.setText(getIntent().getStringExtra("company_address"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the status bar mode is set again after
        // returning from the style picker or the camera.
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_zxys:

                // Request code 1 routes the result to case 1 of onActivityResult, which reads the
                // "mes" and "file_url" extras.
                Intent intent = new Intent(CardInfoActivity.this, CardPlateActivity.class);
                intent.putExtra("image",image);
                intent.putExtra("card_style", card_style);
                startActivityForResult(intent, 1);
                break;

            case R.id.ll_logo:
                // Builds a sheet with cancel, camera and album buttons; both sources check and
                // request their permission before launching.
                PromptButton cancelBtn = new PromptButton("取消", null);
                cancelBtn.setTextColor(Color.parseColor("#0076ff"));
                cancelBtn.setTextSize(15);

                PromptButton albumBtn = new PromptButton("相册", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // Hawk stores a flag per permission group that is set to true after a
                        // denial. While the permission is still missing and the flag is set,
                        // PermissionHelper's dialog is shown instead of a new request.
                        if (ContextCompat.checkSelfPermission(CardInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.STORAGE, false)) {
                            PermissionHelper.showCameraPermissionDialog(CardInfoActivity.this, "手机存储");
                        } else {

                            // From M on, an explanatory banner appears while the system request is
                            // pending, and both callbacks below hide it again.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int permission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permission != PackageManager.PERMISSION_GRANTED) {
                                    findViewById(R.id.ll_permission_storage).setVisibility(View.VISIBLE);
                                }

                            }
                            PermissionUtils.permission(Manifest.permission_group.STORAGE)
                                    .callback(new PermissionUtils.SimpleCallback() {
                                        @Override
                                        public void onGranted() {
                                            // The picked image comes back through
                                            // onActivityResult, where it is clipped before use.
                                            PhotoHelper.getPicFromAlbm(CardInfoActivity.this);
                                            findViewById(R.id.ll_permission_storage).setVisibility(View.GONE);

                                        }

                                        @Override
                                        public void onDenied() {

                                            // Records the denial so the next tap on the album
                                            // button goes to PermissionHelper's dialog.
                                            Hawk.put(Manifest.permission_group.STORAGE, true);
                                            findViewById(R.id.ll_permission_storage).setVisibility(View.GONE);

                                        }
                                    })
                                    .request();
                        }
                    }
                });
                albumBtn.setTextSize(15);

                PromptButton cameraBtn = new PromptButton("拍照", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        if (ContextCompat.checkSelfPermission(CardInfoActivity.this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.CAMERA, false)) {
                            PermissionHelper.showCameraPermissionDialog(CardInfoActivity.this, "相机");
                        } else {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int permission = checkSelfPermission(Manifest.permission.CAMERA);
                                if (permission != PackageManager.PERMISSION_GRANTED) {
                                    findViewById(R.id.ll_permission_camera).setVisibility(View.VISIBLE);
                                }

                            }
                            PermissionUtils.permission(Manifest.permission.CAMERA)
                                    .callback(new PermissionUtils.SimpleCallback() {
                                        @Override
                                        public void onGranted() {

                                            // Kept in a field because the camera result is read
                                            // back from this file when onActivityResult runs.
                                            tempFile = PhotoHelper.getPicFromCamera(CardInfoActivity.this);
                                            findViewById(R.id.ll_permission_camera).setVisibility(View.GONE);

                                        }

                                        @Override
                                        public void onDenied() {

                                            findViewById(R.id.ll_permission_camera).setVisibility(View.GONE);
                                            // Records the denial so the next tap on the camera
                                            // button goes to PermissionHelper's dialog.
                                            Hawk.put(Manifest.permission_group.CAMERA, true);


                                        }
                                    })
                                    .request();
                        }
                    }
                });
                cameraBtn.setTextSize(15);

                // The empty title shows only the buttons, listed cancel, camera, album.
                promptDialog.showAlertSheet("", true, cancelBtn,cameraBtn, albumBtn);
                break;

            case R.id.tv_queding:

                // Checks stop at the first empty required value and show its toast. The style
                // label is empty only if no code from "1" to "8" was ever set and the layout text
                // is empty.
                if(tvStyle.getText().toString().length() == 0){
                    showToast2("请选择名片样式");
                    return;
                }

                if(etName.getText().toString().length() == 0){
                    showToast2("请输入姓名");
                    return;
                }

                if(etPhone.getText().toString().length() == 0){
                    showToast2("请输入手机号");
                    return;
                }

                if(etWechatNo.getText().toString().length() == 0){
                    showToast2("请输入微信号");
                    return;
                }

                if(etCompanyAddress.getText().toString().length() == 0){
                    showToast2("请输入地址");
                    return;
                }

                // The loading view is hidden again on a "00" reply or a failed request.
                llLoadingView.setVisibility(View.VISIBLE);
                EditCardInfo();
                break;
        }
    }

    /**
     * Sends the session id, style, style image, logo and every text field as one POST form.
     * onResponse runs on OkHttp's callback thread, so view changes are posted with runOnUiThread.
     */
    private void EditCardInfo(){

        // A new client is made on each submit and stored in the inherited mOkHttpClient field.
        mOkHttpClient = new OkHttpClient();

        //创建一个Request
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("card_style",card_style);
        builder.add("name",etName.getText().toString());
        builder.add("phone",etPhone.getText().toString());
        builder.add("company_address",etCompanyAddress.getText().toString());
        builder.add("wechat_no",etWechatNo.getText().toString());
        builder.add("image",image);
        builder.add("mail",etMail.getText().toString());
        builder.add("depart",etDepart.getText().toString());
        builder.add("position",etPosition.getText().toString());
        builder.add("company",etCompany.getText().toString());
        // The logo is omitted when empty. For example, this happens when no logo came in with the
        // intent and no upload has stored a URL yet.
        if(company_logo.length() > 0)
        builder.add("company_logo",company_logo);

        Request request = new Request.Builder()
                .url(Config.EditCardInfo)
                .post(builder.build())
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("zhangsan", e.toString());
                showNetworkError(llLoadingView);
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read on the callback thread because string() consumes the network
                // stream; only the posted Runnable touches views.
                final String responseBody = response.body().string();

                JsonFormat.i("EditCardInfo", JsonFormat.format(responseBody));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);

                            // A "06" code ends handling here, with no toast and no change to the
                            // views.
                            if(jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("06"))
                            {
                                return;
                            }

                            // On "01" the message is shown, then "refresh" is broadcast so
                            // listening screens can reload, and the screen closes. Codes other
                            // than 06, 01 and 00 lead to no action at all.
                            if(jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("01")){

                                showToast2(jsonObject.optString("message"));
                                sendBroadcast(new Intent("refresh"));

                                finish();

                            }else if(jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("00")){

                                llLoadingView.setVisibility(View.GONE);
                                showToast2(jsonObject.optString("message"));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON is treated like a failed request, so
                            // the loading view is hidden again.
                            showNetworkError(llLoadingView);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cases 1001 and 1002 pass a picked or captured image to clipPhoto, 1003 consumes the
        // mFile path those cases stored, and 1 returns from CardPlateActivity.
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // A null Uri means nothing usable came back, so mFile keeps its earlier value.
                    if (uri == null) {
                        return;
                    }
                    mFile = PhotoHelper.clipPhoto(this, uri);
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //通过FileProvider创建一个content类型的Uri
                        Uri uri = FileProvider.getUriForFile(CardInfoActivity.this, getPackageName() + ".provider", tempFile);
                        mFile = PhotoHelper.clipPhoto(this, uri);
                    } else {
                        Uri uri = Uri.fromFile(tempFile);
                        mFile = PhotoHelper.clipPhoto(this, uri);
                    }
                }
                break;
            case 1003:
                // Whenever data is non-null, the logo is decoded from mFile, shown at once, and
                // then compressed and uploaded.
                if (data != null) {
                    photo = BitmapFactory.decodeFile(mFile);
                    ivLogoImg.setImageBitmap(photo);

                    ulogo(photo);

                    break;
                }
                break;


            case 1:
                if(data != null){
                    if(data.getStringExtra("mes") != null){
                        // "mes" carries the new style code and "file_url" the style image; both
                        // replace the values the next submit sends.
                        card_style = data.getStringExtra("mes");
                        image = data.getStringExtra("file_url");
                        if(card_style.equals("1"))
                        tvStyle.setText("极简版");
                        else if(card_style.equals("2"))
                            tvStyle.setText("商务版");
                        else if(card_style.equals("3"))
                            tvStyle.setText("大气版");
                        else if(card_style.equals("4"))
                            tvStyle.setText("简约版");
                        else if(card_style.equals("5"))
                            tvStyle.setText("黑金版");
                        else if(card_style.equals("6"))
                            tvStyle.setText("清新版");
                        else if(card_style.equals("7"))
                            tvStyle.setText("古典版");
                        else if(card_style.equals("8"))
                            tvStyle.setText("可爱版");
                    }
                }
                break;
        }
    }


    /**
     * Writes the bitmap to a file and, only when that succeeds, starts a worker thread that
     * uploads it. img is the handoff field between this call and the runnable.
     */
    public void ulogo(Bitmap photopic) {

        img = compressImage(photopic);
        if (img != null) {
            new Thread(runnable).start();

        }
    }

    /**
     * Encodes at JPEG quality 100, then lowers the quality by 10 while the size in KB, by integer
     * division, exceeds 500. For example, 512,000 bytes gives 500 and stops, while 513,024 bytes
     * gives 501 and retries at quality 90.
     */
    public File compressImage(Bitmap image) {


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 500) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        // The name uses the current time to the second, so two saves within the same second write
        // to the same file.
        String headName = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date(System.currentTimeMillis()));// 获取当前时间

        // The file goes to the app's private files directory, so no storage permission is needed
        // to write it.
        File file = new File(getFilesDir().getPath(), headName + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // When opening or writing the file fails, null is returned and ulogo uploads nothing.
        return file;
    }

    /**
     * Set by ulogo before the upload thread starts and read by uploadFile on that thread.
     */
    File img;
    /**
     * Created on the main thread during construction, so the no-argument Handler binds to the main
     * looper. Its handleMessage adds nothing beyond the base class.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);



        }

    };
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // prepare() gives this worker thread its own message queue, which code that makes a
            // Handler on the current thread needs. Nothing is posted to it, so it is quit before
            // loop(), which then returns and the thread ends after the upload.
            Looper.prepare();
            // A JSONException from the reply is only printed, and the thread still goes on to
            // message the handler.
            try {
                uploadFile();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This empty message is sent after every upload attempt, whether or not company_logo
            // was updated.
            Message message = new Message();
            CardInfoActivity.this.handler.sendMessage(message);
            Looper.myLooper().quitSafely();
            Looper.loop();

        }
    };

    /**
     * Sends img to Config.Upload through UploadUtil. The reply is parsed only when it contains the
     * success text, and its data.file_url then replaces company_logo for the next submit. This
     * assignment runs on the upload thread, while EditCardInfo reads the field on the main thread.
     */
    private void uploadFile() throws JSONException {
        String reply = UploadUtil.uploadPicFile(CardInfoActivity.this,
                img, Config.Upload);

        if (reply.contains("图片上传成功")) {
            JSONObject jsonObject = new JSONObject(reply);
            company_logo = jsonObject.optJSONObject("data").optString("file_url");

        }

    }
}
