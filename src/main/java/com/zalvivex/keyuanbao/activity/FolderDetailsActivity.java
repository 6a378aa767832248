/*
 * Shows the files of one data-bank folder as a list, loads it from the server and lets the user
 * add an image or a video to it. Loading posts session_id and databank_id, then parses the data
 * array into Entity_file rows for MyAdapter; pull-to-refresh, a DeletePicturevideo broadcast and
 * each successful add reload it. An image is compressed and uploaded on a worker thread, then
 * registered as type 1 with AddPicturevideo. A video gets a cover frame, which is compressed and
 * uploaded; then a token is fetched, the file is pushed to cloud storage and registered as type 2.
 * The steps pass their data through shared fields such as filename, file_url and video_cover, so
 * each step reads what the step before it wrote.
 */
package com.zalvivex.keyuanbao.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.orhanobut.hawk.Hawk;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.GlideApp;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.PermissionHelper;
import com.zalvivex.keyuanbao.custom.TipDialog;
import com.zalvivex.keyuanbao.mediapick.MediaPicker;
import com.zalvivex.keyuanbao.mediapick.entity.MediaEntity;
import com.zalvivex.keyuanbao.utils.FileSizeUtil;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.PermissionUtils;
import com.zalvivex.keyuanbao.utils.StringUtil;
import com.zalvivex.keyuanbao.utils.UploadUtil;
import com.zalvivex.keyuanbao.widget.BottomDialog_share;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the extra TITLE for the header and databank_id, which both the list request and the add
 * request send to choose the folder.
 */
public class FolderDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private PromptDialog promptDialog;
    SmartRefreshLayout refreshlayout1;
    private MyAdapter adapter;
    /**
     * MyAdapter holds this same list instance, so GetPictureVideoList clears and refills it in
     * place and then asks the adapter to redraw.
     */
    private List<Entity_file>  mDataList;
    BottomDialog_share bottomDialog_share;
    /**
     * For an image this is the picked name, cut down in onActivityResult and sent as filename. For
     * a video it holds the full name with extension and is only used to derive suffix.
     */
    String filename= "";
    String  file_size = "";
    /**
     * Storage URL of the uploaded file. uploadCompressedImage sets it for images and the upload
     * completion handler sets it for videos, before AddPicturevideo reads it.
     */
    String  file_url = "";
    /**
     * URL of the uploaded cover frame, sent only with type 2 records.
     */
    String video_cover = "";
    /**
     * One-slot array that is refilled on each item click and passed as image_urls with image_index
     * 0.
     */
    String[] imageUrls;
    RelativeLayout ll_loadingView;
    /**
     * Holds the last reply parsed in AddPicturevideo; its inner Runnable reads the message from
     * it.
     */
    JSONObject jsonObject = null;
    /**
     * Request code of the video picker. The image picker uses the literal 200.
     */
    int REQUEST_CODE = 100;
    /**
     * Local path of the picked video; upload reads it to find the file to send.
     */
    String videoPath = "";
    /**
     * Extension of the picked video including its dot, for example ".mp4". It is appended to the
     * storage key.
     */
    String suffix = "";
    LinearLayout ll_enpty;
    /**
     * "VIDEO_" plus the current epoch milliseconds, used both in the storage key and as the
     * record's filename.
     */
    String filename_video = "";
    /**
     * Compressed cover frame of the picked video, read by uploadVideoCover on the worker thread.
     */
    File img_cover;
    /**
     * Compressed copy of the picked image, read by uploadCompressedImage on the worker thread.
     */
    File img_img;
    /**
     * Thumbnail frame taken from the picked video, which is then compressed into img_cover.
     */
    Bitmap bitmap;
    /**
     * Built with the no-argument Handler constructor while the activity is being created, so it is
     * bound to the main looper. It receives the empty message posted when the cover thread
     * finishes and only runs the default handling.
     */
    Handler coverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Counterpart of coverHandler for the image upload thread, and likewise does nothing beyond
     * the default handling.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * Created on the first call to upload and reused after that, so its configuration is fixed by
     * that first call.
     */
    private UploadManager uploadManager;
    private int RC_CHOOSE_PHOTO = 1;

    /**
     * The upload blocks on the network, so it runs off the main thread. Looper.prepare lets code
     * on this thread that needs a Looper run; nothing posts to that looper, so it is quit once the
     * upload is done and the thread ends.
     */
    Runnable uploadImageRunnable = new Runnable() {

        @Override
        public void run() {
            //子线程不能更新界面
            Looper.prepare();
            uploadCompressedImage();
            Message message = new Message();

            imageHandler.sendMessage(message);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };


    /**
     * Same pattern as uploadImageRunnable, but it uploads img_cover, and the token request and
     * video push that follow happen from uploadVideoCover.
     */
    Runnable uploadCoverRunnable = new Runnable() {

        @Override
        public void run() {
            //子线程不能更新界面
            Looper.prepare();
            uploadVideoCover();
            Message message = new Message();

            coverHandler.sendMessage(message);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };
    /**
     * Reads a frame from a local or remote video source, passing an empty header map. Returns null
     * if setDataSource rejects the argument, and releases the retriever in every case.
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据文件路径获取缩略图
            retriever.setDataSource(videoUrl, new HashMap());
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }

        return bitmap;
    }
    /**
     * Any screen can send the DeletePicturevideo action after a delete, and this receiver then
     * reloads the list so the removed row disappears.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DeletePicturevideo")) {
                GetPictureVideoList();
            }
        }
    };

    /**
     * Unregisters the receiver that onCreate registered. Keep the two calls paired, because
     * unregistering a receiver that was never registered throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销
        unregisterReceiver(deleteReceiver);
    }
    /**
     * Sets up the views, the adapter and the listeners, then starts the first list load; a
     * successful reply to that load hides ll_loadingView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_details);

        //在你想要接受通知的activity或者service中进行注册

        //创建意图过滤器
        IntentFilter intentFilter = new IntentFilter("DeletePicturevideo");
        //注册广播接收器
        registerReceiver(deleteReceiver,intentFilter);

        imageUrls = new String[1];
        listView = findViewById(R.id.listView);
        refreshlayout1 = findViewById(R.id.refreshlayout1);
        mDataList = new ArrayList<>();
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        ll_loadingView = findViewById(R.id.ll_loadingView);

        ImageView iv_shape_loading = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable douYinLoadingDrawable = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(douYinLoadingDrawable);

        douYinLoadingDrawable.start();

        ll_enpty = findViewById(R.id.ll_enpty);
        // The adapter receives mDataList itself rather than a copy, which is why later loads only
        // need to refill the list.
        adapter = new MyAdapter(this, mDataList);
        listView.setAdapter(adapter);
        GetPictureVideoList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Type 3 is a document. PDFs open in ImageDetailsActivity and other documents are
                // handed to whatever app can view the URL.
                if(mDataList.get(i).getType() == 3) {
                    // Matches "pdf" or "PDF" anywhere in the URL, not only in the extension; mixed
                    // case such as "Pdf" does not match.
                    if(mDataList.get(i).getFile_url().contains("pdf") || mDataList.get(i).getFile_url().contains("PDF")){
                        imageUrls[0] = mDataList.get(i).getFile_url();
                        Intent intent = new Intent(FolderDetailsActivity.this, ImageDetailsActivity.class);
                        intent.putExtra("file_url", mDataList.get(i).getFile_url());
                        intent.putExtra("filename", mDataList.get(i).getFilename());
                        intent.putExtra("type", mDataList.get(i).getType()+"");
                        intent.putExtra("video_cover", mDataList.get(i).getVideo_cover());
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", 0);
                        intent.putExtra("picturevideo_id", mDataList.get(i).getPicturevideo_id());
                        intent.putExtra("postfix", mDataList.get(i).getPostfix());
                        startActivity(intent);
                    }else{
                        // ACTION_VIEW on the remote URL lets the system choose a viewer, for
                        // example a browser for a spreadsheet link.
                        Uri uri = Uri.parse(mDataList.get(i).getFile_url());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }

                }else {
                    // Types 1 and 2, and any other value, go to ImageDetailsActivity with the same
                    // extras as the PDF case.
                    imageUrls[0] = mDataList.get(i).getFile_url();
                    Intent intent = new Intent(FolderDetailsActivity.this, ImageDetailsActivity.class);
                    intent.putExtra("file_url", mDataList.get(i).getFile_url());
                    intent.putExtra("filename", mDataList.get(i).getFilename());
                    intent.putExtra("type", mDataList.get(i).getType()+"");
                    intent.putExtra("video_cover", mDataList.get(i).getVideo_cover());
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("image_index", 0);
                    intent.putExtra("picturevideo_id", mDataList.get(i).getPicturevideo_id());
                    intent.putExtra("postfix", mDataList.get(i).getPostfix());
                    startActivity(intent);
                }




            }
        });

        //下拉刷新
        refreshlayout1.setOnRefreshListener(new OnRefreshListener() {
            // A pull runs the same load as the first one; each reply path that finishes the
            // refresh stops the spinner.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                GetPictureVideoList();
            }
        });
        //加载的弹窗
        promptDialog = new PromptDialog(this);
        // Lets the action sheet be dismissed by tapping outside it and enables its animation.
        promptDialog.getAlertDefaultBuilder().cancleAble(true).withAnim(true);
    }




    /**
     * iv_back closes the screen. tv_add opens an action sheet whose buttons start the video, image
     * or document flows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                PromptButton cancel = new PromptButton("取消", null);
                cancel.setTextColor(Color.parseColor("#0076ff"));
                cancel.setTextSize(15);
                PromptButton uploadDocuments = new PromptButton("上传pdf等", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        // Documents are not picked on the phone. The dialog shows a web import
                        // address carrying the user's appuser_id, and pressing the sure button
                        // copies that address to the clipboard.
                        TipDialog dialog = new TipDialog(FolderDetailsActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.dialog_btn_sure:
                                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        cmb.setPrimaryClip(ClipData.newPlainText("mail and password","https://files-portal.example/upload/?userId=" + AppDataCache.getInstance().getString("appuser_id")));
                                        showToast2("已复制至剪贴板");
                                        break;
                                }
                            }
                        });
                        dialog.setMessage("电脑端导入网址：\nhttps://files-portal.example/upload/?userId=" + AppDataCache.getInstance().getString("appuser_id")+"已经复制，请使用电脑浏览器打开网站，并且导入你想上传的文件\n");
                        dialog.setBtnSure("确定");
                        dialog.setBtnCancel("取消");
                        dialog.setTitle("提示");
                        dialog.setMessageSize(14);
                        dialog.show();
                    }
                });
                uploadDocuments.setTextSize(15);

                PromptButton setPicture = new PromptButton("上传图片", new PromptButtonListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(PromptButton button) {
                        //没有权限的拒绝提示
                        if (ContextCompat.checkSelfPermission(FolderDetailsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.STORAGE, false)) {
                            // This branch runs when storage access is not granted and Hawk has
                            // recorded an earlier denial. Instead of asking again, it shows the
                            // dialog from PermissionHelper.
                            PermissionHelper.showCameraPermissionDialog(FolderDetailsActivity.this, "手机存储");
                        } else {
                            // On Android 6 and later, while access is still missing, the
                            // ll_permission_storage banner stays visible during the system prompt.
                            // Both callbacks hide it again.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    findViewById(R.id.ll_permission_storage).setVisibility(View.VISIBLE);
                                }
                            }
                            // Asks for the storage group. A grant opens the picker, and a denial
                            // sets the Hawk flag that the check above reads on the next tap.
                            PermissionUtils.permission(Manifest.permission_group.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    findViewById(R.id.ll_permission_storage).setVisibility(View.GONE);
                                    // Picker for a single item of media type 1, returning with
                                    // request code 200, which onActivityResult treats as the image
                                    // path.
                                    MediaPicker.create(FolderDetailsActivity.this).setMaxPickNum(1).setMediaType(1).forResult(200);
                                }

                                @Override
                                public void onDenied() {
                                    findViewById(R.id.ll_permission_storage).setVisibility(View.GONE);
                                    // Storing true here means the next tap without the permission
                                    // goes to the PermissionHelper dialog and does not prompt
                                    // again.
                                    Hawk.put(Manifest.permission_group.STORAGE, true);
                                }
                            }).request();
                        }
                    }
                });
                setPicture.setTextSize(15);
                // Mirrors the image button, but it opens the picker for media type 2 with
                // REQUEST_CODE, which onActivityResult treats as a video.
                PromptButton setvideo = new PromptButton("上传视频", new PromptButtonListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(PromptButton button) {
                        //没有权限的拒绝提示
                        if (ContextCompat.checkSelfPermission(FolderDetailsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.STORAGE, false)) {
                            PermissionHelper.showCameraPermissionDialog(FolderDetailsActivity.this, "手机存储");
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    findViewById(R.id.ll_permission_storage).setVisibility(View.VISIBLE);
                                }
                            }
                            PermissionUtils.permission(Manifest.permission_group.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    findViewById(R.id.ll_permission_storage).setVisibility(View.GONE);
                                    MediaPicker.create(FolderDetailsActivity.this)
                                            .setMaxPickNum(1).setMediaType(2).forResult(REQUEST_CODE);
                                }

                                @Override
                                public void onDenied() {
                                    findViewById(R.id.ll_permission_storage).setVisibility(View.GONE);
                                    Hawk.put(Manifest.permission_group.STORAGE, true);
                                }
                            }).request();
                        }
                    }
                });
                setvideo.setTextSize(15);
                // Buttons are passed in display order: cancel, video, image, documents.
                promptDialog.showAlertSheet("", true, cancel, setvideo, setPicture,uploadDocuments);
                break;
        }
    }
    /**
     * Cuts at the last dot only. For example, "a.b.jpg" gives "a.b", and a name without a dot
     * comes back unchanged.
     */
    private String removeExtension(String str) {
        //删除图片后缀名
        if (str.lastIndexOf('.') > -1) {
            return str.substring(0, str.lastIndexOf('.'));
        } else {
            return str;
        }
    }

    /**
     * Handles both picker results. Video (REQUEST_CODE) starts the cover thread, and image (200)
     * starts uploadImage. Other results only hide the empty view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including a cancelled pick.
        ll_enpty.setVisibility(View.GONE);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ll_loadingView.setVisibility(View.VISIBLE);
            List<MediaEntity> mediaEntities = MediaPicker.obtainMediaResults(data);
            // Fills the video fields in order, because the later cover, token and push steps read
            // them from the fields.
            if (mediaEntities.size() > 0) {
                videoPath = mediaEntities.get(0).getPath();
                filename = getFileNameWithSuffix(videoPath);
                // For the path ".../DCIM/clip.mp4", getFileNameWithSuffix gives "clip.mp4" and
                // getFileName gives "clip", so removing it leaves ".mp4".
                suffix = filename.replace(getFileName(videoPath),"");


                // Millisecond time makes the storage key different for picks at different moments,
                // for example "VIDEO_1700000000123".
                filename_video = "VIDEO_"+ new Date().getTime();
                // The size from FileSizeUtil is truncated to an int and sent as text.
                file_size = "" + (int) FileSizeUtil.getFileOrFilesSize(videoPath, 1);
                bitmap = DataBankActivity.getVideoThumb(videoPath);

                // A video without a readable frame has no cover, so nothing is uploaded.
                img_cover = bitmap == null ? null : compressImage(bitmap);


            }
            // A null img_cover here means no frame could be read, so the flow stops with a toast
            // and nothing is uploaded.
            if (img_cover != null) {
                new Thread(uploadCoverRunnable).start();
            } else {
                ll_loadingView.setVisibility(View.GONE);
                showToast("视频读取失败");
            }
        }else if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            ll_loadingView.setVisibility(View.VISIBLE);
            List<MediaEntity> mediaEntities = MediaPicker.obtainMediaResults(data);
            if (mediaEntities.size() > 0) {
                ll_loadingView.setVisibility(View.VISIBLE);
                // The base name is cut to 20 characters when it is longer than 21. For example,
                // "holiday_photo_summer_final.jpg" gives "holiday_photo_summer".
                if(removeExtension(mediaEntities.get(0).getName()).length() > 21){
                    filename = removeExtension(mediaEntities.get(0).getName()).substring(0,20);
                }else{
                    // Otherwise the first 10 characters of the full name are kept before the
                    // extension is removed. "photo.jpeg" becomes "photo", but "beach_sunset.jpg"
                    // becomes "beach_suns".
                    int length = mediaEntities.get(0).getName().length();
                    filename = removeExtension(mediaEntities.get(0).getName().substring(0,Math.min(length, 10)));
                }
                file_size = ""+(int)FileSizeUtil.getFileOrFilesSize(mediaEntities.get(0).getPath(), 1);
                // Decoding, compressing and starting the upload thread all happen inside
                // uploadImage.
                uploadImage(new File(mediaEntities.get(0).getPath()));
            }

        }
    }
    /**
     * Runs on a worker thread. It uploads the video cover, keeps its URL for the type 2 record,
     * then fetches an upload token on the UI thread. On a JSONException, or a reply without data
     * (not 01), the chain stops here, the loading view is hidden and an error is shown.
     */
    private void uploadVideoCover() {
        try {
            // UploadUtil.uploadPicFile is called synchronously, which is why this method runs on
            // the cover thread and not the UI thread.
            JSONObject jsonObject = new JSONObject(UploadUtil.uploadPicFile(this, img_cover, Config.Upload));
            // A reply without a data object makes optJSONObject return null, so the chained call
            // throws NullPointerException and the catch below handles it.
            video_cover = jsonObject.optJSONObject("data").optString("file_url");
            Log.v("uploadVideoCover",jsonObject.toString());
            // The token request is started from the UI thread; OkHttp delivers its reply on its
            // own thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GetUpToken();
                }
            });

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            showNetworkError(ll_loadingView);
        }
    }

    /**
     * Requests an upload token for this session and passes data.token to upload() on the UI
     * thread. A network failure or a reply that is not JSON ends the video flow: the loading view
     * is hidden and an error is shown.
     */
    private void GetUpToken(){
        // A new client is built for each request. The call is asynchronous, so this method returns
        // at once.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        final Request request = new Request.Builder()
                .url(Config.GetUploadToken)
                .post(formBody.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string before parsing.
                String str = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The token is the only field used. upload runs on the UI thread, and
                            // the storage SDK then works in the background.
                            upload(jsonObject.optJSONObject("data").optString("token"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON is sent to the same handler as a network failure,
                    // so both end the same way.
                    onFailure(call, new IOException(e));
                }
            }
            @Override
            public void onFailure(Call call, IOException e) {
                showNetworkError(ll_loadingView);
            }
        });
    }


    /**
     * Returns the name between the last slash and the last dot, for example "/a/clip.mp4" gives
     * "clip". It returns null when either character is missing.
     */
    public String getFileName(String path) {
        int start = path.lastIndexOf("/");
        int end = path.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return path.substring(start + 1, end);
        } else {
            return null;
        }
    }
    /**
     * Recompresses as JPEG, lowering quality from 100 in steps of 10 while the result is above 500
     * KB and the quality above 0. The integer division means the loop stops once the data is
     * below 501 * 1024 = 513024 bytes. The file name has one-second precision, so two images
     * compressed in the same second share a name and the later one overwrites the earlier.
     */
    public File compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        while (baos.toByteArray().length / 1024 > 500 && options > 0) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset(); // 重置baos即让下一次的写入覆盖之前的内容
            options -= 10;// 图片质量每次减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); // 将压缩后的图片保存到baos中
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = format.format(new Date(System.currentTimeMillis()));
        File file = new File(getFilesDir().getPath(), filename + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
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
        return file;
    }
    /**
     * Decodes the full image through MediaStore. If that throws IOException, the loading view is
     * hidden and nothing is uploaded.
     */
    private void uploadImage(File file) {
        Bitmap bmp = null;
        Uri fileUri = Uri.fromFile(file);
        try {
            bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
        } catch (IOException e) {
            e.printStackTrace();
            ll_loadingView.setVisibility(View.GONE);
            showToast("图片读取失败");
            return;
        }
        img_img = compressImage(bmp);

        if (img_img != null) {
            // The compressed image is sent on its own thread, and that thread then moves to
            // AddPicturevideo on the UI thread.
            new Thread(uploadImageRunnable).start();
        }


    }

    /**
     * Runs on a worker thread. It uploads the compressed image and registers it as type 1 on the
     * UI thread once file_url is set; a failed upload or a reply without data (not 01) stops the
     * chain here, hides the loading view and shows an error.
     */
    private void uploadCompressedImage() {
        try {
            // This blocking upload of img_img must stay off the UI thread; the runnable provides
            // that thread.
            JSONObject jsonObject = new JSONObject(UploadUtil.uploadPicFile(this, img_img, Config.Upload));
            // file_url has to be set before AddPicturevideo(1) runs, which is why the UI-thread
            // post comes after this line.
            file_url = jsonObject.optJSONObject("data").optString("file_url");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AddPicturevideo(1);
                }
            });

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            showNetworkError(ll_loadingView);
        }
    }

    /**
     * Registers an uploaded file in the folder on the server. Type 1 sends filename and file_url;
     * type 2 sends filename_video, video_cover and file_url. On success it shows the server
     * message and reloads the list.
     */
    private void AddPicturevideo(int type) {
        mOkHttpClient = new OkHttpClient();
        final FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("type", type+"");
        // Only types 1 and 2 add name and URL fields. Any other type sends only session_id, type,
        // file_size and databank_id.
        if(type == 1){
           //图片
            formBody.add("filename", filename);
            formBody.add("file_url", file_url);
        }else if(type == 2){
            //视频
            formBody.add("filename", filename_video);
            formBody.add("video_cover", video_cover);
            formBody.add("file_url", file_url);

        }



        formBody.add("file_size", file_size);
        // The folder id comes from the launching intent, as in GetPictureVideoList, so a new
        // record lands in the folder being shown.
        formBody.add("databank_id", getIntent().getStringExtra("databank_id"));
        final Request request = new Request.Builder()
                .url(Config.AddPictureVideo)
                .post(formBody.build())
                .build();

        // Logs each form field as "name = value" on its own line, leaving out session_id.
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    // the session id is not written to the log
                    if ("session_id".equals(body.encodedName(i))) {
                        continue;
                    }
                    sb.append(body.encodedName(i) + " = " + body.encodedValue(i) + "\n");
                }
                // type, file_size and databank_id are always appended to sb, so it is never empty
                // and removing its final newline stays in range.
                sb.delete(sb.length() - 1, sb.length());

                Log.v("打印请求参数", "|\n" + "RequestParams:{" + "\n" + sb + "\n" + "}");
            }
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("http_tag", e.toString());
                showNetworkError(ll_loadingView);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                FolderDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply is stored in the shared field so that the nested Runnable
                            // below can read its message.
                            jsonObject = new JSONObject(str);
                            Log.v("打印请求参数", JsonFormat.format(str));

                            // Result codes 06 and 03 send the user to LoginActivity and skip the
                            // success handling.
                            if (jsonObject.optString("resultCode").equals("06") || jsonObject.optString("resultCode").equals("03")) {
                                startActivity(new Intent(FolderDetailsActivity.this, LoginActivity.class));
                                return;
                            }
                            // Only 01 counts as success. It shows the server's message and reloads
                            // the list, and that reload hides the loading view.
                            if (jsonObject.optString("resultCode").equals("01")) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(FolderDetailsActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                        GetPictureVideoList();

                                    }

                                });

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showNetworkError(ll_loadingView);
                        }
                    }
                });

            }

        });

    }
    /**
     * Fetches the folder contents. It sends databank_id from the intent and replaces the whole
     * list with the reply.
     */
    private void GetPictureVideoList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("databank_id",getIntent().getStringExtra("databank_id"));
        final Request request = new Request.Builder()
                .url(Config.GetPictureVideo)
                .post(formBody.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("http_tag", e.toString());
                FolderDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshlayout1.finishRefresh();
                        showNetworkError(ll_loadingView);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();

                FolderDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("GetPictureVideo", JsonFormat.format(str));
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            // As in AddPicturevideo, codes 06 and 03 open LoginActivity and leave
                            // the list unchanged.
                            if (jsonObject.optString("resultCode").equals("06") || jsonObject.optString("resultCode").equals("03")) {
                                startActivity(new Intent(FolderDetailsActivity.this, LoginActivity.class));
                                return;
                            }
                            FolderDetailsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshlayout1.finishRefresh();
                                    // The list is cleared and refilled on the UI thread, so the
                                    // adapter never sees it half-built during a draw.
                                    mDataList.clear();
                                    mDataList.addAll(parserResponse(str));

                                    ll_loadingView.setVisibility(View.GONE);
                                    adapter.setPhotos(mDataList);
                                    // An empty parse, whether from no data array or a zero-length
                                    // one, shows ll_enpty in place of an empty list.
                                    if(mDataList.size()==0){
                                        ll_enpty.setVisibility(View.VISIBLE);
                                    }else{
                                        ll_enpty.setVisibility(View.GONE);
                                    }

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            refreshlayout1.finishRefresh();
                            showNetworkError(ll_loadingView);
                        }

                    }
                });

            }
        });
    }
    /**
     * Turns each element of the reply's data array into an Entity_file with Gson. An empty string,
     * a missing data array or an empty array all give an empty list.
     */
    public List<Entity_file> parserResponse(String str) {

        List<Entity_file> list = new ArrayList<>();
        Gson gson = new Gson();

        if (StringUtil.isEmpty(str)) {
            return list;
        }
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(str);
            jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                return list;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                // Gson fills fields whose names match the JSON keys exactly, such as file_url and
                // video_cover.
                list.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), Entity_file.class));
            }

        } catch (Exception e) {
            // Any parse error is only logged. The rows added before the failure are kept and
            // returned.
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Returns everything after the last slash, for example "/a/clip.mp4" gives "clip.mp4". It
     * returns null when the path has no slash.
     */
    public String getFileNameWithSuffix(String path) {
        int start = path.lastIndexOf("/");
        if (start != -1) {
            return  path.substring(start + 1);
        }
        return null;
    }



    /**
     * Pushes the picked video to cloud storage under "ydx/dataBank/" + filename_video + suffix. On
     * success it builds file_url from Config.FileStorage and the same key, then registers the
     * record as type 2.
     */
    private void upload(String token) {
        Configuration config = new Configuration.Builder()
                .connectTimeout(10)
                .responseTimeout(60)
                .build();

        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        if (uploadManager == null) {
            uploadManager = new UploadManager(config, 3);
        }
        // The first two arguments are null, the true flag is passed as the third, and the fourth
        // is the progress handler. The last argument is null, so the upload is never cancelled.
        UploadOptions opts = new UploadOptions(null, null, true, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // The fraction is scaled and truncated to whole percent, for example 0.457 is
                // logged as 45.
                Log.i("qiniutest", "percent:" + (int) (percent * 100));
            }
        }, null);
        File mRealFile = new File(videoPath);
        // The key is built from the same fields that are used again on success, so the stored path
        // and file_url always match.
        uploadManager.put(mRealFile, "ydx/dataBank/"+ filename_video +suffix, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        if (info.isOK()) {

                            // file_url is only known after storage accepts the file, which is why
                            // the record is added from here and not earlier.
                            file_url = Config.FileStorage + "ydx/dataBank/"+ filename_video +suffix;
                            Log.v("upload",file_url);
                            Log.v("upload",key);
                            Log.v("upload",res.toString());

                             // The posted runnable makes sure AddPicturevideo runs on the UI
                             // thread, whichever thread the completion handler runs on.
                             runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               AddPicturevideo(2);
                                           }
                                       });
                        } else {
                            // A failed or timed-out upload saves no record.
                            showNetworkError(ll_loadingView);
                        }

                    }
                }, opts);
    }


    /**
     * Binds Entity_file rows to item_file views. The item click handler reads mDataList directly,
     * so getItem and getItemId carry no data.
     */
    public class  MyAdapter extends BaseAdapter {
        /**
         * 上下文
         */
        private Context mContext;

        private List<Entity_file> dataList;

        public MyAdapter(Context context, List<Entity_file> dataList){
            mContext = context;

            this.dataList=dataList;
        }
        /**
         * Replaces the list reference and redraws. The activity passes the same list it already
         * shares.
         */
        public void setPhotos( List<Entity_file> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Returns 0 when there is no list, so a null list draws an empty view.
            return dataList == null? 0 : dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view and keeps its child views in a
            // ViewHolder tag, so scrolling skips the repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // The thumbnail depends on the type. Type 1 loads the file itself, type 2 loads its
            // cover image, and type 3 shows a bundled PDF or spreadsheet icon.
            if(dataList.get(i).getType() == 1){
                GlideApp.with(mContext)
                        .load(dataList.get(i).getFile_url())
                        .into(holder.imageView);
            }else if(dataList.get(i).getType() == 2){
                GlideApp.with(mContext)
                        .load(dataList.get(i).getVideo_cover())
                        .into(holder.imageView);
            } else if(dataList.get(i).getType() ==3){
               // The icon is chosen from postfix, not from the URL as in the click handler. Any
               // postfix without "pdf" or "PDF" gets the spreadsheet icon.
               if(dataList.get(i).getPostfix().contains("pdf") || dataList.get(i).getPostfix().contains("PDF")){
                   holder.imageView.setImageResource(R.drawable.gszl_pdf);
               }else{
                   holder.imageView.setImageResource(R.drawable.gszl_exel);
               }

            }
// The shown name is the server's filename plus "." and postfix, for example "report" and "pdf"
// give "report.pdf".
holder.tv_name.setText(dataList.get(i).getFilename()+"."+dataList.get(i).getPostfix());
            holder.tv_time.setText(dataList.get(i).getCreate_time());

        // The share dialog is kept in the activity field so that its own listener can dismiss it.
        // Both of its options only close it.
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog_share = new BottomDialog_share(mContext, new BottomDialog_share.ClickListener() {
                    @Override
                    public void onClick(int id) {
                        switch (id) {
                            case R.id.ll_pengyouquan:
                                bottomDialog_share.dismiss();
                                break;
                            case R.id.ll_haoyou:
                                bottomDialog_share.dismiss();
                                break;
                        }
                    }
                });
                bottomDialog_share.show();

            }
        });
            return convertView;
        }

        /**
         * Caches the four child views of one row layout for reuse.
         */
        class ViewHolder {

            ViewHolder(View view) {
                imageView = view.findViewById(R.id.imageView);
                tv_name = view.findViewById(R.id.tv_name);
                tv_time = view.findViewById(R.id.tv_time);
                tv_share = view.findViewById(R.id.tv_share);
            }

            ImageView imageView;
            TextView tv_name;
            TextView tv_time;
            TextView tv_share;
        }
    }

    /**
     * Row model filled by Gson from one element of the data array. Its field names must match the
     * server's JSON keys.
     */
    public class  Entity_file implements Serializable {
        private String create_time;

        private String databank_id;

        private String picturevideo_id;

        private String images;
        private String file_url;
        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getVideo_cover() {
            return video_cover;
        }

        public void setVideo_cover(String video_cover) {
            this.video_cover = video_cover;
        }

        private String video_cover;
        private Integer status;

        /**
         * Record kind: 1 is an image, 2 a video and 3 a document. AddPicturevideo sends it, and
         * the adapter and the click handler branch on it.
         */
        private Integer type;

        private Double file_size;

        public String getFile_url() {
            return file_url;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }

        public String getDatabank_id() {
            return databank_id;
        }

        public void setDatabank_id(String databank_id) {
            this.databank_id = databank_id;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        private String filename;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getPicturevideo_id() {
            return picturevideo_id;
        }

        public void setPicturevideo_id(String picturevideo_id) {
            this.picturevideo_id = picturevideo_id;
        }

        public String getPostfix() {
            return postfix;
        }

        public void setPostfix(String postfix) {
            this.postfix = postfix;
        }

        /**
         * File extension without a dot. The adapter uses it for the displayed name and the
         * document icon, and it is passed as the postfix extra.
         */
        private String postfix;

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public Double getFile_size() {
            return file_size;
        }

        public void setFile_size(Double file_size) {
            this.file_size = file_size;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }
    }
}
