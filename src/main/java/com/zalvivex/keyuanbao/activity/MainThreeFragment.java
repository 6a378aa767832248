/*
 * Shows who is logged in and their membership, fetched from GetAppUser with the cached session_id
 * on every onResume, so returning from LoginActivity refreshes it. The reply is handled on
 * OkHttp's thread. It writes is_vip, phone and appuser_id back into AppDataCache and passes the
 * text to show(), which updates the views and the loggedIn flag on the UI thread. The other rows
 * only open other screens.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseWorkerFragment;
import com.zalvivex.keyuanbao.okhttp.YsOkHttpClient;
import com.zalvivex.keyuanbao.utils.JsonFormat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Tab three (我的): the account and its membership from GetAppUser, reloaded on each resume, and the account's screens. */
public class MainThreeFragment extends BaseWorkerFragment {
    private TextView tvPhone, tvVip;
    /**
     * Only show() sets this flag, and it stays false until the first reply arrives; while it is
     * false, tapping the phone text opens LoginActivity.
     */
    private boolean loggedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mainthree, container, false);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvVip = view.findViewById(R.id.tv_vip);
        tvPhone.setOnClickListener(v -> {
            if (!loggedIn) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        view.findViewById(R.id.ll_buy_member).setOnClickListener(v -> open(BuyMemberActivity.class));
        view.findViewById(R.id.ll_let_account).setOnClickListener(v -> open(LetAccountActivity.class));
        view.findViewById(R.id.ll_lite_account).setOnClickListener(v -> open(LiteAccountActivity.class));
        view.findViewById(R.id.ll_feedback).setOnClickListener(v -> open(FeedbackActivity.class));
        return view;
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(getActivity(), screen));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only once, so the header follows logins and logouts made
        // on other screens.
        getAppUser();
    }

    private void getAppUser() {
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
        FormBody body = new FormBody.Builder().add("session_id", AppDataCache.getInstance().getSessionId()).build();
        mOkHttpClient.newCall(new Request.Builder().url(Config.GetAppUser).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                JsonFormat.i("GetAppUser", JsonFormat.format(res));
                try {
                    JSONObject json = new JSONObject(res);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optString("resultCode").equals("01") && data != null) {
                        AppDataCache cache = AppDataCache.getInstance();
                        // optInt gives 0 for a missing or non-numeric is_vip, so the cached value
                        // is "0" or a number's text. Only "1" shows the expiry: is_vip 1 with
                        // vip_time_end E gives 会员到期时间：E.
                        String isVip = String.valueOf(data.optInt("is_vip"));
                        cache.putString("is_vip", isVip);
                        cache.putString("phone", data.optString("phone"));
                        cache.putString("appuser_id", data.optString("appuser_id"));
                        show(true, data.optString("phone"), isVip.equals("1")
                                ? "会员到期时间：" + data.optString("vip_time_end") : "未开通会员");
                    } else {
                        // Any other code, or a "01" without a data object, is shown as logged out,
                        // and the cache is left as it was.
                        show(false, "未登录，点击登录", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void show(boolean loggedIn, String phone, String vip) {
        // A reply that arrives after the fragment is detached has no activity to post to, so it is
        // dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            this.loggedIn = loggedIn;
            tvPhone.setText(phone);
            tvVip.setText(vip);
        });
    }
}
