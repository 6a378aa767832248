/*
 * Loads the card from GetAppUser with the cached session_id and keeps the reply's data object in
 * card. showCard() draws it, and onClick() reads it when opening the editors. Loading happens in
 * onCreate and again on each "refresh" broadcast received between onCreate and onDestroy. Session
 * codes "03" and "06" send the user to LoginActivity and close this screen; other codes besides
 * "01" only show the server's message.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The user's business card as the server holds it (GetAppUser). Edit opens CardInfoActivity with
 * the card's fields, recommend photos opens AddRecPhotoActivity; the card reloads on the
 * "refresh" broadcast that CardInfoActivity and AddRecPhotoActivity send after saving.
 */
public class MyCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each of these card keys is copied under its own name into the extras for CardInfoActivity; a
     * key the card lacks is passed as an empty string.
     */
    static final String[] FIELDS = {"card_style", "image", "name", "phone", "company", "company_logo", "depart",
            "position", "wechat_no", "mail", "company_address"};
    /**
     * Style names are indexed by card_style code; index 0 is only a placeholder, since showCard
     * accepts codes 1 to 8.
     */
    static final String[] STYLES = {"", "极简版", "商务版", "大气版", "简约版", "黑金版", "清新版", "古典版", "可爱版"};
    /**
     * card starts empty so the edit buttons pass empty strings before the first reply; each
     * successful reply replaces it whole on the UI thread.
     */
    JSONObject card = new JSONObject();
    TextView tvStyle, tvName, tvPhone, tvCompany, tvDepart, tvPosition, tvWechatNo, tvMail, tvCompanyAddress;
    ImageView ivHead, ivLogo;
    LinearLayout llRecPhotos;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GetAppUser();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        findViewById(R.id.tv_rec_photo).setOnClickListener(this);
        tvStyle = findViewById(R.id.tv_style);
        tvName = findViewById(R.id.tv_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvCompany = findViewById(R.id.tv_company);
        tvDepart = findViewById(R.id.tv_depart);
        tvPosition = findViewById(R.id.tv_position);
        tvWechatNo = findViewById(R.id.tv_wechat_no);
        tvMail = findViewById(R.id.tv_mail);
        tvCompanyAddress = findViewById(R.id.tv_company_address);
        ivHead = findViewById(R.id.iv_head);
        ivLogo = findViewById(R.id.iv_logo);
        llRecPhotos = findViewById(R.id.ll_rec_photos);
        registerReceiver(refreshReceiver, new IntentFilter("refresh"));
        GetAppUser();
    }

    @Override
    protected void onDestroy() {
        // This unregisters the receiver before super.onDestroy, pairing the registerReceiver call
        // in onCreate.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                Intent intent = new Intent(this, CardInfoActivity.class);
                for (String f : FIELDS) {
                    intent.putExtra(f, card.optString(f));
                }
                startActivity(intent);
                break;
            case R.id.tv_rec_photo:
                startActivity(new Intent(this, AddRecPhotoActivity.class)
                        .putExtra("recommend_photos", card.optString("recommend_photos")));
                break;
        }
    }

    private void GetAppUser() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder().url(Config.GetAppUser).post(formBody.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                try {
                    final JSONObject json = new JSONObject(res);
                    // Login codes are checked before the success code, so an expired session
                    // closes the card instead of showing a message.
                    if (json.optString("resultCode").equals("03") || json.optString("resultCode").equals("06")) {
                        startActivity(new Intent(MyCardActivity.this, LoginActivity.class));
                        finish();
                        return;
                    }
                    if (!json.optString("resultCode").equals("01")) {
                        showToast(json.optString("message"));
                        return;
                    }
                    // card is replaced and drawn together on the UI thread, so onClick always
                    // reads the card the views are showing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            card = json.optJSONObject("data");
                            showCard();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showCard() {
        String style = card.optString("card_style");
        // Only a single digit from 1 to 8 picks a name: "3" shows 大气版, while "0", "10" or an empty
        // value show nothing. The index therefore never leaves the array.
        tvStyle.setText(style.matches("[1-8]") ? STYLES[Integer.parseInt(style)] : "");
        tvName.setText(card.optString("name"));
        tvPhone.setText(card.optString("phone"));
        tvCompany.setText(card.optString("company"));
        tvDepart.setText(card.optString("depart"));
        tvPosition.setText(card.optString("position"));
        tvWechatNo.setText(card.optString("wechat_no"));
        tvMail.setText(card.optString("mail"));
        tvCompanyAddress.setText(card.optString("company_address"));
        // An empty image URL skips loading and leaves whatever ivHead already shows; the logo
        // below works the same way.
        if (card.optString("image").length() > 0) {
            Glide.with(this).load(card.optString("image")).into(ivHead);
        }
        if (card.optString("company_logo").length() > 0) {
            Glide.with(this).load(card.optString("company_logo")).into(ivLogo);
        }
        // Old photos are removed first because each refresh rebuilds the row from scratch.
        llRecPhotos.removeAllViews();
        // Empty pieces are skipped, so an empty value adds no photo and "a,,b" adds two.
        for (String url : card.optString("recommend_photos").split(",")) {
            if (url.length() > 0) {
                ImageView iv = new ImageView(this);
                // Width 0 with weight 1 shares the row equally among the photos, and each one is
                // as tall as the head image's layout height.
                iv.setLayoutParams(new LinearLayout.LayoutParams(0, ivHead.getLayoutParams().height, 1));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                llRecPhotos.addView(iv);
                Glide.with(this).load(url).into(iv);
            }
        }
    }
}
