package com.zalvivex.keyuanbao.helper;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/** Payment helpers of the purchase screens: the pay choice sheet and Alipay's payment. */
public class PayHelper {

    public static void showPayList(Activity activity, String amount, BottomSheetPayDialog.ClickListener listener) {
        new BottomSheetPayDialog(activity, amount, listener).show();
    }

    /**
     * Pays the server's order string with Alipay off the UI thread, then broadcasts "alipay" inside
     * the app with "success" (resultStatus 9000) and "msg".
     */
    public static void alipay(final Activity activity, final String orderInfo) {
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            boolean success = "9000".equals(result.get("resultStatus"));
            Intent intent = new Intent("alipay").setPackage(activity.getPackageName())
                    .putExtra("success", success)
                    .putExtra("msg", success ? "支付成功" : "支付失败，请检查");
            activity.runOnUiThread(() -> activity.sendBroadcast(intent));
        }).start();
    }
}
