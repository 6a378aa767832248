/*
 * Lets the user choose one of eight business-card layouts and replace the card's head image, then
 * hands the choice back to the calling screen. onCreate reads the "image" and "card_style" extras,
 * binds the views of all eight layout previews, loads the image into every head view and
 * highlights the tab for the incoming style; onClick switches styles the same way and, on tv_bcmp,
 * returns card_style and file_url with result code 1. Tapping the large head view offers album or
 * camera, and the chosen picture goes through PhotoHelper's crop step and comes back in
 * onActivityResult, which decodes it, shows it and passes it to ulogo. ulogo compresses the bitmap
 * into the file held in img and starts a thread running runnable, whose uploadFile posts the file
 * and, on success, stores the returned URL in file_url and reloads it into all nine head views on
 * the UI thread. The fields card_style, file_url, mFile, tempFile and img carry the state between
 * these steps.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.hawk.Hawk;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.GlideApp;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.PermissionHelper;
import com.zalvivex.keyuanbao.helper.PhotoHelper;
import com.zalvivex.keyuanbao.utils.MyJavaUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CardPlateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One preview container per style; each style switch calls resetStyleTabs first, so only the
     * chosen one is visible. If the incoming style matches none of "1" to "8", rlQxb stays the
     * visible one.
     */
    RelativeLayout rlQxb, rlSwb, rlJjb, rlKab, rlDqb, rlZsb, rlJyb, rlHjb;
    /**
     * ivHeadview is the large head image that opens the photo sheet when tapped; ivHeadview1 to
     * ivHeadview8 are the head images inside the previews, and all nine are loaded from the same
     * file_url.
     */
    ImageView ivHeadview,ivHeadview1,ivHeadview2,ivHeadview3,ivHeadview4,ivHeadview5,ivHeadview6,ivHeadview7,ivHeadview8;
    TextView tvMail1,tvMail2,tvMail3,tvMail4,tvMail5,tvMail6,tvMail7,tvMail8;
    TextView tvPhone1,tvPhone2,tvPhone3,tvPhone4,tvPhone5,tvPhone6,tvPhone7,tvPhone8;
    TextView tvWechatNo1,tvWechatNo2,tvWechatNo3,tvWechatNo4,tvWechatNo5,tvWechatNo6,tvWechatNo7, tvWechatNo8;
    TextView tvCompany1,tvCompany2,tvCompany3,tvCompany4,tvCompany5,tvCompany6, tvCompany7, tvCompany8;
    TextView tvCompanyAddress1,tvCompanyAddress2,tvCompanyAddress3,tvCompanyAddress4,tvCompanyAddress5,tvCompanyAddress6,tvCompanyAddress7,tvCompanyAddress8;
    TextView tvName1,tvName2,tvName3,tvName4,tvName5,tvName6,tvName7, tvName8;
    TextView tvDepart1,tvDepart2,tvDepart3,tvDepart4,tvDepart5,tvDepart6,tvDepart7, tvDepart8;
    TextView tvPosition1,tvPosition2,tvPosition3,tvPosition4,tvPosition5,tvPosition6,tvPosition7, tvPosition8;
    /**
     * Style tabs: the selected tab gets bg_blue with white text, and resetStyleTabs gives every
     * tab bg_gray_ with black text.
     */
    TextView tvQxb, tvSwb, tvJjb, tvKab, tvGdb, tvDqb, tvJyb, tvHjb;
    RoundedImageView ivLogo1,ivLogo2,ivLogo3,ivLogo4,ivLogo5;
    RoundedImageView  ivLogo6,ivLogo7, ivLogo8;
    /**
     * Selected style code as a string from "1" to "8", set from the intent extra and on each tab
     * tap, and returned to the caller as the "mes" extra.
     */
    String card_style = "";
    private PromptDialog promptDialog;
    /**
     * Path of the cropped image as returned by PhotoHelper.clipPhoto for request 1001 or 1002,
     * read back by decodeFile when request 1003 arrives.
     */
    private String mFile;
    Bitmap photo = null;
    /**
     * Camera output file from getPicFromCamera; it must still be set when request 1002 returns,
     * because its URI is what the crop step receives.
     */
    private File tempFile;
    /**
     * Head image URL: starts as the "image" extra and is replaced by the server's file_url after a
     * successful upload. tv_bcmp returns whichever value it holds at that moment.
     */
    String file_url="";
    /**
     * Compressed image file written by compressImage on the UI thread and read by uploadFile on
     * the worker thread.
     */
    File img;
    /**
     * Binds every view, gives each text field of the eight previews the shared typeface, loads the
     * incoming image into each head view and then applies the incoming style. The style block
     * mirrors the tab cases in onClick but leaves card_style alone, since it already holds the
     * extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_plate);
        findViewById(R.id.tv_bcmp).setOnClickListener(this);
        promptDialog = new PromptDialog(this);
        // Sheets shown by this dialog are cancelable and animated.
        promptDialog.getAlertDefaultBuilder().cancleAble(true).withAnim(true);
        rlQxb = findViewById(R.id.rl_qxb);
        rlSwb = findViewById(R.id.rl_swb);
        rlJjb = findViewById(R.id.rl_jjb);
        rlKab = findViewById(R.id.rl_kab);
        rlDqb = findViewById(R.id.rl_dqb);
        rlZsb = findViewById(R.id.rl_zsb);
        rlJyb = findViewById(R.id.rl_jyb);
        rlHjb = findViewById(R.id.rl_hjb);
        ivHeadview = findViewById(R.id.iv_headview);
        // The "image" extra is both what the previews show first and what tv_bcmp returns if no
        // upload replaces it.
        file_url=getIntent().getStringExtra("image");
        GlideApp.with(this).load(file_url).into(ivHeadview);
        findViewById(R.id.tv_jjb).setOnClickListener(this);
        findViewById(R.id.tv_swb).setOnClickListener(this);
        findViewById(R.id.tv_dqb).setOnClickListener(this);
        findViewById(R.id.tv_jyb).setOnClickListener(this);
        findViewById(R.id.tv_hjb).setOnClickListener(this);
        findViewById(R.id.tv_qxb).setOnClickListener(this);
        findViewById(R.id.tv_gdb).setOnClickListener(this);
        findViewById(R.id.tv_kab).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // iv_headview is the only head view that opens the photo sheet; the numbered preview head
        // views only display the image.
        findViewById(R.id.iv_headview).setOnClickListener(this);
        tvJjb = findViewById(R.id.tv_jjb);
        tvSwb = findViewById(R.id.tv_swb);
        tvDqb = findViewById(R.id.tv_dqb);
        tvJyb = findViewById(R.id.tv_jyb);
        tvHjb = findViewById(R.id.tv_hjb);
        tvQxb = findViewById(R.id.tv_qxb);
        tvGdb = findViewById(R.id.tv_gdb);
        tvKab = findViewById(R.id.tv_kab);
        /*-----------------数据8个---------------------*/
        ivLogo8 = findViewById(R.id.iv_logo_8);
        ivHeadview8 = findViewById(R.id.iv_headview8);
        tvCompany8 = findViewById(R.id.tv_company_8);
        tvName8 = findViewById(R.id.tv_name_8);
        tvDepart8 = findViewById(R.id.tv_depart_8);
        tvPosition8 = findViewById(R.id.tv_position_8);
        tvPhone8 = findViewById(R.id.tv_phone_8);
        tvWechatNo8 = findViewById(R.id.tv_wechat_no_8);
        tvMail8 = findViewById(R.id.tv_mail_8);
        tvCompanyAddress8 = findViewById(R.id.tv_company_address_8);
        /*--------------------数据7个-----------------------*/
        ivLogo7 = findViewById(R.id.iv_logo_7);
        ivHeadview7 = findViewById(R.id.iv_headview7);
        tvCompany7 = findViewById(R.id.tv_company_7);
        tvName7 = findViewById(R.id.tv_name_7);
        tvDepart7 = findViewById(R.id.tv_depart_7);
        tvPosition7 = findViewById(R.id.tv_position_7);
        tvPhone7 = findViewById(R.id.tv_phone_7);
        tvWechatNo7 = findViewById(R.id.tv_wechat_no_7);
        tvMail7 = findViewById(R.id.tv_mail_7);
        tvCompanyAddress7 = findViewById(R.id.tv_company_address_7);
        /*--------------------数据6个-----------------------*/
        ivLogo6 = findViewById(R.id.iv_logo_6);
        ivHeadview6 = findViewById(R.id.iv_headview6);
        tvCompany6 = findViewById(R.id.tv_company_6);
        tvName6 = findViewById(R.id.tv_name_6);
        tvDepart6 = findViewById(R.id.tv_depart_6);
        tvPosition6 = findViewById(R.id.tv_position_6);
        tvPhone6 = findViewById(R.id.tv_phone_6);
        tvWechatNo6 = findViewById(R.id.tv_wechat_no_6);
        tvMail6 = findViewById(R.id.tv_mail_6);
        tvCompanyAddress6 = findViewById(R.id.tv_company_address_6);
        /*---------------------数据3个------------------------*/
        ivLogo3 = findViewById(R.id.iv_logo_3);
        ivHeadview3 = findViewById(R.id.iv_headview3);
        tvCompany3 = findViewById(R.id.tv_company_3);
        tvName3 = findViewById(R.id.tv_name_3);
        tvDepart3 = findViewById(R.id.tv_depart_3);
        tvPosition3 = findViewById(R.id.tv_position_3);
        tvPhone3 = findViewById(R.id.tv_phone_3);
        tvWechatNo3 = findViewById(R.id.tv_wechat_no_3);
        tvMail3 = findViewById(R.id.tv_mail_3);
        tvCompanyAddress3 = findViewById(R.id.tv_company_address_3);
        /*---------------------数据1个------------------------*/
        ivLogo1 = findViewById(R.id.iv_logo_1);
        ivHeadview1 = findViewById(R.id.iv_headview1);
        tvCompany1 = findViewById(R.id.tv_company_1);
        tvName1 = findViewById(R.id.tv_name_1);
        tvDepart1 = findViewById(R.id.tv_depart_1);
        tvPosition1 = findViewById(R.id.tv_position_1);
        tvPhone1 = findViewById(R.id.tv_phone_1);
        tvWechatNo1 = findViewById(R.id.tv_wechat_no_1);
        tvMail1 = findViewById(R.id.tv_mail_1);
        tvCompanyAddress1 = findViewById(R.id.tv_company_address_1);
        /*----------------------数据2个-----------------------*/
        ivLogo2 = findViewById(R.id.iv_logo_2);
        ivHeadview2 = findViewById(R.id.iv_headview2);
        tvCompany2 = findViewById(R.id.tv_company_2);
        tvName2 = findViewById(R.id.tv_name_2);
        tvDepart2 = findViewById(R.id.tv_depart_2);
        tvPosition2 = findViewById(R.id.tv_position_2);
        tvPhone2 = findViewById(R.id.tv_phone_2);
        tvWechatNo2 = findViewById(R.id.tv_wechat_no_2);
        tvMail2 = findViewById(R.id.tv_mail_2);
        tvCompanyAddress2 = findViewById(R.id.tv_company_address_2);
        /*---------------------数据4个------------------------*/
        ivLogo4 = findViewById(R.id.iv_logo_4);
        ivHeadview4 = findViewById(R.id.iv_headview4);
        tvCompany4 = findViewById(R.id.tv_company_4);
        tvName4 = findViewById(R.id.tv_name_4);
        tvDepart4 = findViewById(R.id.tv_depart_4);
        tvPosition4 = findViewById(R.id.tv_position_4);
        tvPhone4 = findViewById(R.id.tv_phone_4);
        tvWechatNo4 = findViewById(R.id.tv_wechat_no_4);
        tvMail4 = findViewById(R.id.tv_mail_4);
        tvCompanyAddress4 = findViewById(R.id.tv_company_address_4);
        /*---------------------数据5个------------------------*/
        ivLogo5 = findViewById(R.id.iv_logo_5);
        ivHeadview5 = findViewById(R.id.iv_headview5);
        tvCompany5 = findViewById(R.id.tv_company_5);
        tvName5 = findViewById(R.id.tv_name_5);
        tvDepart5 = findViewById(R.id.tv_depart_5);
        tvPosition5 = findViewById(R.id.tv_position_5);
        tvPhone5 = findViewById(R.id.tv_phone_5);
        tvWechatNo5 = findViewById(R.id.tv_wechat_no_5);
        tvMail5 = findViewById(R.id.tv_mail_5);
        tvCompanyAddress5 = findViewById(R.id.tv_company_address_5);

        // Every name, department, position, phone, WeChat, mail, address and company field across
        // the eight previews gets the typeface from MyJavaUtils.getTypeface, so all previews
        // render in the same font.
        tvName1.setTypeface(MyJavaUtils.getTypeface(this));
        tvName2.setTypeface(MyJavaUtils.getTypeface(this));
        tvName3.setTypeface(MyJavaUtils.getTypeface(this));
        tvName4.setTypeface(MyJavaUtils.getTypeface(this));
        tvName5.setTypeface(MyJavaUtils.getTypeface(this));
        tvName6.setTypeface(MyJavaUtils.getTypeface(this));
        tvName7.setTypeface(MyJavaUtils.getTypeface(this));
        tvName8.setTypeface(MyJavaUtils.getTypeface(this));

        tvDepart1.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart2.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart3.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart4.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart5.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart6.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart7.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart8.setTypeface(MyJavaUtils.getTypeface(this));

        tvPosition1.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition2.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition3.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition4.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition5.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition6.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition7.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition8.setTypeface(MyJavaUtils.getTypeface(this));

        tvDepart1.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart2.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart3.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart4.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart5.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart6.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart7.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart8.setTypeface(MyJavaUtils.getTypeface(this));

        tvPhone1.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone2.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone3.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone4.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone5.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone6.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone7.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone8.setTypeface(MyJavaUtils.getTypeface(this));

        tvWechatNo1.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo2.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo3.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo4.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo5.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo6.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo7.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo8.setTypeface(MyJavaUtils.getTypeface(this));

        tvMail1.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail2.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail3.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail4.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail5.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail6.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail7.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail8.setTypeface(MyJavaUtils.getTypeface(this));

        tvCompanyAddress1.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress2.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress3.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress4.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress5.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress6.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress7.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress8.setTypeface(MyJavaUtils.getTypeface(this));

        tvCompany1.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany2.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany3.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany4.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany5.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany6.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany7.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany8.setTypeface(MyJavaUtils.getTypeface(this));

        // Default preview layout, shown before the style is read. Every matched style hides it
        // again through resetStyleTabs.
        rlQxb.setVisibility(View.VISIBLE);
        // All nine head views start from the same URL; uploadFile later reloads the same nine from
        // the new URL.
        GlideApp.with(this).load(file_url).into(ivHeadview4);
        GlideApp.with(this).load(file_url).into(ivHeadview5);
        GlideApp.with(this).load(file_url).into(ivHeadview8);
        GlideApp.with(this).load(file_url).into(ivHeadview7);
        GlideApp.with(this).load(file_url).into(ivHeadview6);
        GlideApp.with(this).load(file_url).into(ivHeadview3);
        GlideApp.with(this).load(file_url).into(ivHeadview1);
        GlideApp.with(this).load(file_url).into(ivHeadview2);
        // Each recognised code clears every tab and container first and then highlights one pair,
        // so only one preview shows. Code "7" pairs the tvGdb tab with the rlZsb container, the
        // only pair whose names differ; onClick uses the same pairing, so change both together.
        card_style = getIntent().getStringExtra("card_style");
        if (card_style.equals("1")) {
            resetStyleTabs();
            tvJjb.setBackgroundResource(R.drawable.bg_blue);
            tvJjb.setTextColor(Color.parseColor("#ffffff"));
            rlJjb.setVisibility(View.VISIBLE);
        } else if (card_style.equals("2")) {
            resetStyleTabs();
            tvSwb.setBackgroundResource(R.drawable.bg_blue);
            tvSwb.setTextColor(Color.parseColor("#ffffff"));
            rlSwb.setVisibility(View.VISIBLE);
        } else if (card_style.equals("3")) {
            resetStyleTabs();
            tvDqb.setBackgroundResource(R.drawable.bg_blue);
            tvDqb.setTextColor(Color.parseColor("#ffffff"));
            rlDqb.setVisibility(View.VISIBLE);
        } else if (card_style.equals("4")) {
            resetStyleTabs();
            tvJyb.setBackgroundResource(R.drawable.bg_blue);
            tvJyb.setTextColor(Color.parseColor("#ffffff"));
            rlJyb.setVisibility(View.VISIBLE);
        } else if (card_style.equals("5")) {
            resetStyleTabs();
            tvHjb.setBackgroundResource(R.drawable.bg_blue);
            tvHjb.setTextColor(Color.parseColor("#ffffff"));
            rlHjb.setVisibility(View.VISIBLE);
        } else if (card_style.equals("6")) {
            resetStyleTabs();
            tvQxb.setBackgroundResource(R.drawable.bg_blue);
            tvQxb.setTextColor(Color.parseColor("#ffffff"));
            rlQxb.setVisibility(View.VISIBLE);
        } else if (card_style.equals("7")) {
            resetStyleTabs();
            tvGdb.setBackgroundResource(R.drawable.bg_blue);
            tvGdb.setTextColor(Color.parseColor("#ffffff"));
            rlZsb.setVisibility(View.VISIBLE);
        } else if (card_style.equals("8")) {
            resetStyleTabs();
            tvKab.setBackgroundResource(R.drawable.bg_blue);
            tvKab.setTextColor(Color.parseColor("#ffffff"));
            rlKab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs each time the screen returns to the foreground, including after the album, camera and
     * crop screens, so the status bar mode set here is applied again each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    /**
     * Handles the save button, back, the eight style tabs and the large head view. Tab cases set
     * card_style, reset every tab and then show the chosen container; nothing goes back to the
     * caller until tv_bcmp is tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bcmp:
                Intent it = new Intent();
                it.setClass(CardPlateActivity.this, CardInfoActivity.class);
                it.putExtra("mes", card_style);
                it.putExtra("file_url", file_url);
                // Result code 1 is not RESULT_OK, which is -1, so the caller has to test for 1
                // before reading "mes" and "file_url".
                setResult(1, it);
                finish();
                break;
            case R.id.iv_back:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no
                // extras, so a style picked here and any new file_url are not passed back.
                finish();
                break;
            case R.id.tv_jjb:
                card_style = "1";
                resetStyleTabs();
                tvJjb.setBackgroundResource(R.drawable.bg_blue);
                tvJjb.setTextColor(Color.parseColor("#ffffff"));
                rlJjb.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_swb:
                card_style = "2";
                resetStyleTabs();
                tvSwb.setBackgroundResource(R.drawable.bg_blue);
                tvSwb.setTextColor(Color.parseColor("#ffffff"));
                rlSwb.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_dqb:
                card_style = "3";
                resetStyleTabs();
                tvDqb.setBackgroundResource(R.drawable.bg_blue);
                tvDqb.setTextColor(Color.parseColor("#ffffff"));
                rlDqb.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_jyb:
                card_style = "4";
                resetStyleTabs();
                tvJyb.setBackgroundResource(R.drawable.bg_blue);
                tvJyb.setTextColor(Color.parseColor("#ffffff"));
                rlJyb.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_hjb:
                card_style = "5";
                resetStyleTabs();
                tvHjb.setBackgroundResource(R.drawable.bg_blue);
                tvHjb.setTextColor(Color.parseColor("#ffffff"));
                rlHjb.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_qxb:
                card_style = "6";
                resetStyleTabs();
                tvQxb.setBackgroundResource(R.drawable.bg_blue);
                tvQxb.setTextColor(Color.parseColor("#ffffff"));
                rlQxb.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_gdb:
                card_style = "7";
                resetStyleTabs();
                tvGdb.setBackgroundResource(R.drawable.bg_blue);
                tvGdb.setTextColor(Color.parseColor("#ffffff"));
                rlZsb.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_kab:
                card_style = "8";
                resetStyleTabs();
                tvKab.setBackgroundResource(R.drawable.bg_blue);
                tvKab.setTextColor(Color.parseColor("#ffffff"));
                rlKab.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_headview:
                PromptButton cancel = new PromptButton("取消", null);
                cancel.setTextColor(Color.parseColor("#0076ff"));
                cancel.setTextSize(15);
                // Album path: a persisted Hawk flag records an earlier denial. If the permission
                // is still missing and that flag is set, PermissionHelper's dialog for phone
                // storage is shown instead of asking again; otherwise the permission is requested,
                // and once it is granted PhotoHelper opens the album.
                PromptButton album = new PromptButton("相册", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton promptButton) {
                        // Example: on a first tap with no permission and no flag, the request
                        // branch runs; after a denial the flag is true, so a later tap with the
                        // permission still missing goes to the dialog.
                        if (ContextCompat.checkSelfPermission(CardPlateActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && Hawk.get("android.permission-group.STORAGE", false)) {
                            PermissionHelper.showCameraPermissionDialog(CardPlateActivity.this, "手机存储");
                        } else {
                            PermissionUtils.permission("android.permission-group.STORAGE")
                                    .callback(new PermissionUtils.SimpleCallback() {
                                        @Override
                                        public void onGranted() {
                                            PhotoHelper.getPicFromAlbm(CardPlateActivity.this);
                                        }

                                        @Override
                                        public void onDenied() {
                                            // Hawk stores this flag persistently, so the dialog
                                            // branch keeps being taken on later taps, even after a
                                            // restart, while the permission is missing.
                                            Hawk.put("android.permission-group.STORAGE", true);
                                        }
                                    }).request();
                        }
                    }
                });
                album.setTextSize(15);
                // Camera path checks storage first and then camera, each against its own denial
                // flag; only when neither branch applies are all three permissions requested
                // together.
                PromptButton camera = new PromptButton("拍照", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton promptButton) {
                        if (ContextCompat.checkSelfPermission(CardPlateActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && Hawk.get("android.permission-group.STORAGE", false)) {
                            PermissionHelper.showCameraPermissionDialog(CardPlateActivity.this, "手机存储");
                        } else if (ContextCompat.checkSelfPermission(CardPlateActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                && Hawk.get("android.permission-group.CAMERA", false)) {
                            PermissionHelper.showCameraPermissionDialog(CardPlateActivity.this, "相机");
                        } else {
                            PermissionUtils.permission(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA)
                                    .callback(new PermissionUtils.SimpleCallback() {
                                        @Override
                                        public void onGranted() {
                                            // The returned file is kept in tempFile so the 1002
                                            // result can give its URI to the crop step.
                                            tempFile = PhotoHelper.getPicFromCamera(CardPlateActivity.this);
                                        }

                                        @Override
                                        public void onDenied() {
                                            // A denial of the combined request sets both flags,
                                            // whichever of the three permissions was refused.
                                            Hawk.put("android.permission-group.STORAGE", true);
                                            Hawk.put("android.permission-group.CAMERA", true);
                                        }
                                    }).request();
                        }
                    }
                });
                camera.setTextSize(15);
                // Buttons are passed in the order cancel, camera, album.
                promptDialog.showAlertSheet("", true, cancel, camera, album);
                break;
            default:
                break;
        }
    }

    /**
     * Hides all eight preview containers and gives every tab the unselected look. Callers run it
     * before highlighting one tab; without it the previous container would stay visible next to
     * the new one.
     */
    private void resetStyleTabs() {
        rlQxb.setVisibility(View.GONE);
        rlSwb.setVisibility(View.GONE);
        rlJjb.setVisibility(View.GONE);
        rlKab.setVisibility(View.GONE);
        rlDqb.setVisibility(View.GONE);
        rlZsb.setVisibility(View.GONE);
        rlJyb.setVisibility(View.GONE);
        rlHjb.setVisibility(View.GONE);
        tvJjb.setBackgroundResource(R.drawable.bg_gray_);
        tvSwb.setBackgroundResource(R.drawable.bg_gray_);
        tvDqb.setBackgroundResource(R.drawable.bg_gray_);
        tvJyb.setBackgroundResource(R.drawable.bg_gray_);
        tvHjb.setBackgroundResource(R.drawable.bg_gray_);
        tvQxb.setBackgroundResource(R.drawable.bg_gray_);
        tvGdb.setBackgroundResource(R.drawable.bg_gray_);
        tvKab.setBackgroundResource(R.drawable.bg_gray_);
        tvJjb.setTextColor(Color.parseColor("#000000"));
        tvSwb.setTextColor(Color.parseColor("#000000"));
        tvDqb.setTextColor(Color.parseColor("#000000"));
        tvJyb.setTextColor(Color.parseColor("#000000"));
        tvHjb.setTextColor(Color.parseColor("#000000"));
        tvQxb.setTextColor(Color.parseColor("#000000"));
        tvGdb.setTextColor(Color.parseColor("#000000"));
        tvKab.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Drives the photo flow: 1001 and 1002 each start a crop through clipPhoto, whose output path
     * is kept in mFile, and 1003 then loads that path. Any other request code falls to the default
     * case and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // picked from album
            case 1001:
                if (resultCode == RESULT_OK) {
                    Uri imgUri = intent.getData();
                    // An album result without a data URI ends the handling here: no crop starts
                    // and mFile keeps its earlier value.
                    if (imgUri == null) {
                        return;
                    }
                    mFile = PhotoHelper.clipPhoto(this, imgUri);
                }
                break;
            // taken with camera
            case 1002:
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mFile = PhotoHelper.clipPhoto(this, FileProvider.getUriForFile(this, getPackageName() + ".provider", tempFile));
                    } else {
                        mFile = PhotoHelper.clipPhoto(this, Uri.fromFile(tempFile));
                    }
                }
                break;
            // cropped result
            case 1003:
                // Here only a non-null intent is required; the file at mFile, set by the last 1001
                // or 1002 result, is decoded, shown at once and then uploaded.
                if (intent != null) {
                    photo = BitmapFactory.decodeFile(mFile);
                    ivHeadview.setImageBitmap(photo);
                    ulogo(photo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread: compression and the file write happen here, and only the network
     * upload moves to a new thread. When compressImage returns null no thread starts and file_url
     * keeps its earlier value.
     */
    public void ulogo(Bitmap bitmap) {
        img = compressImage(bitmap);
        if (img != null) {
            new Thread(runnable).start();
        }
    }

    /**
     * Encodes the bitmap as JPEG, lowering quality until it is about 500 KiB or less, and writes
     * it to app-private storage. Returns null for a null bitmap or a failed write.
     */
    public File compressImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The size is compared in whole KiB, so the loop stops once the length is under 513,024
        // bytes. Example: if quality 100 gives 1,200 KiB and 90 gives 700 KiB, the loop tries 80
        // next; at 480 KiB it stops with options at 80.
        while (baos.toByteArray().length / 1024 > 500) {
            // reset empties the buffer so each pass measures only the newest encoding instead of
            // all encodings appended together.
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The name has one-second resolution in the default time zone, so two compressions within
        // the same second write to the same file, and the second replaces the first.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        File file = new File(getFilesDir().getPath(), timeStamp + ".png");
        FileOutputStream fos;
        try {
            // A FileNotFoundException from opening the file and an IOException from writing it
            // both end in null, and the write path closes the stream before returning.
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
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        // ulogo only checks for null, which comes back when no bitmap was given or opening or
        // writing the file failed.
        return file;
    }

    /**
     * Runs on the worker thread started by ulogo and blocks there while UploadUtil sends img to
     * Config.Upload. Success is decided by the response text containing the success message before
     * any JSON is parsed; any other response leaves file_url and the views unchanged.
     */
    private void uploadFile() throws JSONException {
        String result = UploadUtil.uploadPicFile(this, img, Config.Upload);
        if (result.contains("图片上传成功")) {

            JSONObject json = new JSONObject(result);
            // The new URL is read from data.file_url; optString gives an empty string when that
            // key is missing.
            JSONObject data = json.optJSONObject("data");
            // file_url is written on the worker thread and later read on the UI thread, both by
            // the Runnable below and when tv_bcmp returns it.
            file_url = data.optString("file_url");
            // Glide loads into views have to start on the main thread, so the reload of all nine
            // head views is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GlideApp.with(CardPlateActivity.this).load(file_url).into(ivHeadview);
                    GlideApp.with(CardPlateActivity.this).load(file_url).into(ivHeadview1);
                    GlideApp.with(CardPlateActivity.this).load(file_url).into(ivHeadview2);
                    GlideApp.with(CardPlateActivity.this).load(file_url).into(ivHeadview3);
                    GlideApp.with(CardPlateActivity.this).load(file_url).into(ivHeadview4);
                    GlideApp.with(CardPlateActivity.this).load(file_url).into(ivHeadview5);
                    GlideApp.with(CardPlateActivity.this).load(file_url).into(ivHeadview6);
                    GlideApp.with(CardPlateActivity.this).load(file_url).into(ivHeadview7);
                    GlideApp.with(CardPlateActivity.this).load(file_url).into(ivHeadview8);
                }
            });
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's Looper; runnable sends it one empty message after each upload attempt.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * ulogo starts a new thread with this Runnable for each successful compression, so two quick
     * uploads run side by side and the later one to finish sets file_url.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Gives this worker thread its own Looper, so code that needs one, such as a Handler
            // created on this thread, can run. Nothing is posted to it, so it is quit before
            // Looper.loop(), which then returns and the thread ends.
            Looper.prepare();
            // A JSONException from parsing the response is only printed; the thread still sends
            // its message and ends.
            try {
                uploadFile();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent whether or not the upload succeeded.
            Message message = new Message();
            handler.sendMessage(message);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };
}
