package com.zalvivex.keyuanbao;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.orhanobut.hawk.Hawk;
import com.zalvivex.keyuanbao.base.AppDataCache;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Starts the backend stand-in in-process on a free port, points Config at it, and waits for replies. */
public final class TestBackend {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";
    private static BackendServer server;
    private static int port;

    /**
     * The running stand-in, back at its seed data, and Hawk set up as MainActivity does at the start.
     * Call before anything reads Config.
     */
    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            server = new BackendServer(port, new File("stubs/server/data")).start();
            port = java.net.URI.create(server.base()).getPort();
            System.setProperty("keyuanbao.server", server.base());
        } else {
            server.reset();
        }
        Hawk.init(RuntimeEnvironment.getApplication()).build();
        return server;
    }

    /** Stops the stand-in, so that requests fail as without a network; the next start() brings it back on its port. */
    public static synchronized void offline() {
        server.stop();
        server = null;
    }

    /** Logs the seed user in on the stand-in and fills AppDataCache as LoginActivity does. */
    public static JSONObject login() throws Exception {
        Request request = new Request.Builder().url(Config.Login).post(new FormBody.Builder()
                .add("phone", PHONE).add("password", PASSWORD).build()).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            JSONObject data = new JSONObject(r.body().string()).getJSONObject("data");
            AppDataCache cache = AppDataCache.getInstance();
            cache.putString("session_id", data.getString("session_id"));
            cache.putString("appuser_id", data.getString("appuser_id"));
            cache.putString("phone", data.getString("phone"));
            cache.putString("is_vip", data.getString("is_vip"));
            return data;
        }
    }

    /**
     * Makes the logged-in user a member: orders plan 1 by Alipay and pays it through the test's own
     * paid call on the PayTask stand-in, which notifies the stand-in server; then reloads is_vip.
     */
    public static void becomeMember() throws Exception {
        String order = post(Config.RechargeByAlipay, "id", "1", "app_type", "2", "coupon_id", "").getString("data");
        PayTask.answerNextPaid();
        if (!"9000".equals(new PayTask(null).payV2(order, false).get("resultStatus"))) {
            fail("payment not accepted");
        }
        AppDataCache.getInstance().putString("is_vip", post(Config.GetAppUser).getJSONObject("data").getString("is_vip"));
    }

    /** Posts the form (name, value, ...) with the cached session and returns the JSON reply. */
    public static JSONObject post(String url, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("session_id", AppDataCache.getInstance().getSessionId());
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("condition not reached in 10 s");
    }
}
