/*
 * Robolectric tests for buying membership, recharging SMS packs, the group-message hub and sending
 * messages, all against the local backend with a logged-in user. choosePay taps a screen's pay
 * button and then the WeChat or Alipay entry of the dialog it opens; PayTask.answerNextPaid is
 * called before an Alipay choice that should succeed, and without it the same choice ends unpaid.
 * Outcomes are read from the views, from toasts, from the cached user data and by posting to
 * backend endpoints. WeChat results are built as the intent the WeChat entry activity is started
 * with, so both success and failure can be fed in directly.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Kept so a test can read the server's stored state, such as the sent messages.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void buyMemberLoadsPlansCouponCountdownAndPaysOnlyInTest() throws Exception {
        BuyMemberActivity a = Robolectric.setupActivity(BuyMemberActivity.class);
        // Prices arrive from the backend, so the test waits for the first tier's 68 before reading
        // any text.
        TestBackend.waitFor(() -> text(a, R.id.tv_price1).equals("68"));
        assertEquals("月度会员", text(a, R.id.tv_level1));
        assertEquals("原价98元", text(a, R.id.tv_yuanjia1));
        // The default total is the first tier's 68 minus the ¥10 coupon: 68 - 10 = 58.
        assertEquals("¥ 58", text(a, R.id.tv_money));
        assertEquals("¥10", text(a, R.id.tv_textView2_));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After two simulated seconds the countdown reads hh:mm:ss with hours 01 or 02.
        assertTrue(text(a, R.id.tv_textView4).matches("0[12]:\\d\\d:\\d\\d"));
        a.findViewById(R.id.ll_three).performClick();
        assertEquals("¥ 498", text(a, R.id.tv_money));
        // The third tier shows ¥ 498 and no coupon row.
        assertEquals(View.GONE, a.findViewById(R.id.ll_coupon).getVisibility());
        a.findViewById(R.id.ll_tow).performClick();
        assertEquals("¥ 148", text(a, R.id.tv_money));
        // The second tier shows a total of ¥ 148 with a ¥20 coupon.
        assertEquals("¥20", text(a, R.id.tv_textView2_));

        PayTask.answerNextPaid();
        choosePay(a, R.id.tv_ljkt, false);
        // A paid Alipay answer closes the purchase screen.
        TestBackend.waitFor(a::isFinishing);
        JSONObject user = TestBackend.post(Config.GetAppUser).getJSONObject("data");
        assertEquals(1, user.getInt("is_vip"));
        // A fresh purchase screen now offers renewal and shows the end date the backend stored for
        // the user.
        BuyMemberActivity again = Robolectric.setupActivity(BuyMemberActivity.class);
        TestBackend.waitFor(() -> text(again, R.id.tv_ljkt).equals("立即续费"));
        assertEquals("会员有效期：" + user.getString("vip_time_end"), text(again, R.id.tv_TextView2));
    }

    @Test
    public void buyMemberUnpaidStaysShowsFailureAndLeavingStopsTheCountdown() throws Exception {
        // Built through a controller so the test can later pause, stop and destroy it and check
        // the countdown halts.
        ActivityController<BuyMemberActivity> c = Robolectric.buildActivity(BuyMemberActivity.class).setup();
        BuyMemberActivity a = c.get();
        TestBackend.waitFor(() -> text(a, R.id.tv_price1).equals("68"));
        // Alipay without answerNextPaid ends unpaid and shows the payment-failed toast.
        choosePay(a, R.id.tv_ljkt, false);
        TestBackend.waitFor(() -> "支付失败，请检查".equals(ShadowToast.getTextOfLatestToast()));
        choosePay(a, R.id.tv_ljkt, true);
        // The WeChat attempt only needs the loading view gone; the next lines check nothing
        // changed.
        TestBackend.waitFor(() -> a.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(a.isFinishing());
        assertEquals(0, TestBackend.post(Config.GetAppUser).getJSONObject("data").getInt("is_vip"));
        // Both the backend and the local cache still say the user is not a member.
        assertEquals("0", AppDataCache.getInstance().getString("is_vip"));
        c.pause().stop().destroy();
        String left = text(a, R.id.tv_textView4);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After destroy the countdown text stays the same through three more simulated seconds.
        assertEquals(left, text(a, R.id.tv_textView4));
    }

    @Test
    public void weChatResultClosesPurchaseOnSuccessAndWarnsOtherwise() {
        // The purchase screen is opened first so the success result has a screen to close.
        BuyMemberActivity buy = Robolectric.setupActivity(BuyMemberActivity.class);
        // errCode -2 gives the failure toast and closes only the entry activity, leaving the
        // purchase screen open.
        WXPayEntryActivity failed = Robolectric.buildActivity(WXPayEntryActivity.class, weChatResult(-2)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("支付失败，请检查", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
        assertFalse(buy.isFinishing());
        // errCode 0 closes the entry activity and the purchase screen as well.
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, weChatResult(0)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(paid.isFinishing());
        assertTrue(buy.isFinishing());
    }

    /** The intent WeChat's app starts the entry with after a payment. */
    private static Intent weChatResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // The errCode travels inside the bundle written by PayResp.toBundle, put into the intent
        // as extras.
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // The checksum extra is computed from the same content, SDK version and package values
        // passed in the other extras.
        return new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
    }

    @Test
    public void smsPackTierIsPaidOnlyInTest() throws Exception {
        SmsRechargeActivity a = Robolectric.setupActivity(SmsRechargeActivity.class);
        // The first SMS tier is selected by default at ¥ 90.
        assertEquals("¥ 90", text(a, R.id.tv_money));
        a.findViewById(R.id.ll_three).performClick();
        assertEquals("¥ 350", text(a, R.id.tv_money));
        choosePay(a, R.id.tv_qrzf, true);
        // Choosing WeChat here ends in the install-WeChat toast and no payment.
        TestBackend.waitFor(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.ll_tow).performClick();
        // The second tier is picked and then paid through Alipay, after which the backend reports
        // an SMS count of 3003.
        PayTask.answerNextPaid();
        choosePay(a, R.id.tv_qrzf, false);
        TestBackend.waitFor(a::isFinishing);
        assertEquals(3003, TestBackend.post(Config.GetSmsCount).getInt("data"));
    }

    @Test
    public void smsRechargeUnsentHidesLoadingAndSaysSo() {
        SmsRechargeActivity a = Robolectric.setupActivity(SmsRechargeActivity.class);
        View loading = a.findViewById(R.id.ll_loadingView);
        // The backend is offline before either method is chosen, so both attempts fail to send.
        TestBackend.offline();
        for (boolean weChat : new boolean[] {true, false}) {
            // The toast is reset each round so the first round's network-error toast cannot
            // satisfy the second wait.
            ShadowToast.reset();
            choosePay(a, R.id.tv_qrzf, weChat);
            // Each method must hide the loading view and show the network-error toast.
            TestBackend.waitFor(() -> loading.getVisibility() == View.GONE && "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void groupMessageShowsCountAndOpensEachEntry() throws Exception {
        GroupMessageActivity a = Robolectric.setupActivity(GroupMessageActivity.class);
        // The hub shows the count 3 from the backend.
        TestBackend.waitFor(() -> text(a, R.id.tv_data).equals("3"));
        // ids[i] must open screens[i], so both arrays keep the same order and length.
        int[] ids = {R.id.ll_fsdx, R.id.ll_dxmx, R.id.ll_dxcz, R.id.ll_dxczzx};
        Class<?>[] screens = {SendMessageActivity.class, MessageListActivity.class, SmsRechargeActivity.class,
                SmsRechargeListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.findViewById(R.id.ll_dxjc).performClick();
        // A one-slot array lets the lambda store the started intent it found.
        Intent[] web = new Intent[1];
        TestBackend.waitFor(() -> (web[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(X5WebViewActivity.class.getName(), web[0].getComponent().getClassName());
        // The web screen's URL must equal what the backend returns for GetKyUsed with type 2.
        assertEquals(TestBackend.post(Config.GetKyUsed, "type", "2").getString("data"), web[0].getStringExtra("url"));
    }

    @Test
    public void sendMessageDeductsAndRecordsOrShowsServerMessage() throws Exception {
        Intent intent = new Intent().putStringArrayListExtra("contacts",
                new ArrayList<>(Arrays.asList("13900000001", "13900000002")));
        SendMessageActivity a = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
        // The passed contacts are shown joined by commas in the phones field.
        assertEquals("13900000001,13900000002", text(a, R.id.et_phones));
        a.findViewById(R.id.tv_send).performClick();
        // Sending with empty content gives the enter-content toast.
        TestBackend.waitFor(() -> "请输入短信内容".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.et_content)).setText("新品上市");
        a.findViewById(R.id.tv_send).performClick();
        TestBackend.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After one successful send the backend count reads 1 and the first stored message has the
        // typed content.
        assertEquals(1, TestBackend.post(Config.GetSmsCount).getInt("data"));
        assertEquals("新品上市", ((List<java.util.Map<?, ?>>) server.state.get("sms_messages")).get(0).get("content"));
        a.findViewById(R.id.tv_send).performClick();
        // A repeat send with the same content now gets the server's balance message as a toast.
        TestBackend.waitFor(() -> "短信余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void otherDeviceLoginShowsDialogThatLeadsToLogin() throws Exception {
        // Logging in again replaces the session on the server; restoring the old id leaves the app
        // holding a superseded session.
        String old = AppDataCache.getInstance().getSessionId();
        TestBackend.login();
        AppDataCache.getInstance().putString("session_id", old);
        BuyMemberActivity a = Robolectric.setupActivity(BuyMemberActivity.class);
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // The next request answers with the other-device login message, shown in a dialog whose
        // confirm opens the login screen.
        assertTrue(((TextView) d.findViewById(R.id.dialog_message)).getText().toString().contains("其他设备登录"));
        d.findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void choosePay(Activity a, int button, boolean weChat) {
        a.findViewById(button).performClick();
        // Relies on the latest dialog being the pay chooser opened by the button tap just before.
        ShadowDialog.getLatestDialog().findViewById(weChat ? R.id.tv_wechat : R.id.tv_alipay).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
