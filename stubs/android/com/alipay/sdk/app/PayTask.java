/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app), which no registry serves. It is a billing
 * service: it answers unpaid (resultStatus 6001). Only a test's own call to answerNextPaid() makes
 * the next payV2 pay: it then first notifies the order's notify_url, as Alipay notifies a merchant
 * server, and answers 9000 once that server has accepted the notification.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PayTask {
    private static final AtomicBoolean payNext = new AtomicBoolean();

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 pays its order. */
    public static void answerNextPaid() {
        payNext.set(true);
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (!payNext.getAndSet(false)) {
            return result("6001", "支付未完成");
        }
        Uri order = Uri.parse("?" + orderInfo);
        Request request = new Request.Builder().url(order.getQueryParameter("notify_url")).post(new FormBody.Builder()
                .add("out_trade_no", order.getQueryParameter("out_trade_no"))
                .add("total_amount", order.getQueryParameter("total_amount"))
                .add("trade_status", "TRADE_SUCCESS").build()).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            if (r.isSuccessful() && r.body().string().contains("\"01\"")) {
                return result("9000", "支付成功");
            }
        } catch (Exception e) {
            return result("6002", "网络连接出错");
        }
        return result("4000", "订单支付失败");
    }

    private static Map<String, String> result(String status, String memo) {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", status);
        m.put("memo", memo);
        m.put("result", "");
        return m;
    }
}
