/*
 * Robolectric tests drive the login, feedback, hot list and extension course screens against a
 * local backend that is started before each test. Results are read from views, toasts, the shared
 * AppDataCache singleton, and the server's own users and state maps. The screens answer
 * asynchronously, so each test types into fields and clicks, then waits on a condition before it
 * asserts anything. Some tests stage a second login, replace a server route or switch the backend
 * offline to reach the stale-session, refusal and network-error paths.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;
import com.zalvivex.keyuanbao.base.AppDataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BackendScreensTest {
    /**
     * A fresh server is assigned in setUp for each test. Tests read its users, state and base()
     * and replace its routes.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    /**
     * Builds a LoginActivity, fills the phone and password fields and clicks login. It returns
     * without waiting, so each caller chooses its own condition to wait for.
     */
    private static LoginActivity login(String phone, String password) {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.tv_login).performClick();
        return a;
    }

    @Test
    public void loginWithRightPasswordFillsCacheAndCloses() {
        LoginActivity a = login(TestBackend.PHONE, TestBackend.PASSWORD);
        // Finishing the screen is the success signal. The cache assertions below only hold once it
        // has happened.
        TestBackend.waitFor(a::isFinishing);
        AppDataCache cache = AppDataCache.getInstance();
        // User "1001" is the account behind TestBackend.PHONE. The cached phone is compared with
        // the server's record rather than with the typed text.
        assertEquals(server.users.get("1001").phone, cache.getString("phone"));
        assertEquals("1001", cache.getString("appuser_id"));
        assertEquals("0", cache.getString("is_vip"));
        assertNotEquals("", cache.getSessionId());
    }

    @Test
    public void loginRejectsEmptyFieldAndWrongPassword() {
        LoginActivity a = login(TestBackend.PHONE, "");
        // The first attempt leaves the password empty and the second uses a wrong one. Each waits
        // for its own toast before the next step.
        TestBackend.waitFor(() -> "请输入密码".equals(ShadowToast.getTextOfLatestToast()));
        a = login(TestBackend.PHONE, "000000");
        TestBackend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Neither rejected attempt may close the screen or leave a session id in the cache.
        assertTrue(!a.isFinishing() && AppDataCache.getInstance().getSessionId().isEmpty());
    }

    @Test
    public void secondLoginEndsOlderSessionSoFeedbackOpensLogin() throws Exception {
        // A direct backend login yields a session id that the later UI login replaces. Writing the
        // old id back into the cache makes the feedback request carry a session the server has
        // already ended.
        String old = TestBackend.login().getString("session_id");
        LoginActivity a = login(TestBackend.PHONE, TestBackend.PASSWORD);
        TestBackend.waitFor(a::isFinishing);
        AppDataCache.getInstance().putString("session_id", old);
        FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) f.findViewById(R.id.et_content)).setText("建议");
        f.findViewById(R.id.tv_submit).performClick();
        TestBackend.waitFor(f::isFinishing);
        // The ended session makes the feedback screen close and start LoginActivity instead of
        // storing the text.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(f).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void feedbackNeedsTextThenIsStoredAndCloses() throws Exception {
        TestBackend.login();
        FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
        // The first click has empty content and must only produce the prompt toast.
        f.findViewById(R.id.tv_submit).performClick();
        TestBackend.waitFor(() -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) f.findViewById(R.id.et_content)).setText("希望增加导出格式");
        f.findViewById(R.id.tv_submit).performClick();
        TestBackend.waitFor(() -> f.isFinishing() && "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps submitted feedback as a list of maps under state "feedback". Entry 0 is
        // this test's only submission, tagged with the logged-in user's id.
        List<Map<String, Object>> stored = (List<Map<String, Object>>) server.state.get("feedback");
        assertEquals("希望增加导出格式", stored.get(0).get("content"));
        assertEquals("1001", stored.get(0).get("appuser_id"));
    }

    @Test
    public void feedbackRefusedOrUnsentHidesLoadingAndSaysWhy() throws Exception {
        TestBackend.login();
        FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
        View loading = f.findViewById(R.id.ll_loadingView);
        ((EditText) f.findViewById(R.id.et_content)).setText("建议");
        // The replaced AddRecord route answers with code "00" and a message. The screen must hide
        // its loading view and show that message as the toast.
        server.route("AddRecord", req -> {
            throw new BackendServer.Reply("00", "今日反馈次数已满", null);
        });
        f.findViewById(R.id.tv_submit).performClick();
        TestBackend.waitFor(() -> loading.getVisibility() == View.GONE && "今日反馈次数已满".equals(ShadowToast.getTextOfLatestToast()));
        // Once the backend is offline, the same submit must end with the network-error toast. The
        // screen stays open in both failure cases.
        TestBackend.offline();
        f.findViewById(R.id.tv_submit).performClick();
        TestBackend.waitFor(() -> loading.getVisibility() == View.GONE && "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isFinishing());
    }

    @Test
    public void hotListHasOneTabPerTypeEachListingItsEntries() {
        HotListActivity a = Robolectric.setupActivity(HotListActivity.class);
        TabLayout tabs = a.findViewById(R.id.mSubTabLayout);
        // One tab is expected per hot list type returned by the server, giving three tabs.
        TestBackend.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("快手热榜", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(2).select();
        // The fragments are taken from the activity's mList by tab position. Index 2 and index 0
        // are checked after the third tab is selected.
        HotListFragmnet weibo = (HotListFragmnet) a.mList.get(2);
        HotListFragmnet douyin = (HotListFragmnet) a.mList.get(0);
        TestBackend.waitFor(() -> weibo.mItems.size() == 1 && douyin.mItems.size() == 3);
        // Each item string joins rank, title and a count, with two spaces before the count.
        assertEquals("1. 中小企业扶持新政  2301万", weibo.mItems.get(0));
        assertEquals("2. 小店开业引流技巧  986万", douyin.mItems.get(1));
    }

    @Test
    public void extensionCourseListsRefreshesOpensRowAndEndsAFailedRefresh() {
        ExtensionCourseActivity a = Robolectric.setupActivity(ExtensionCourseActivity.class);
        ListView lv = a.findViewById(R.id.lv_listView);
        TestBackend.waitFor(() -> lv.getAdapter().getCount() == 3);
        // The data list is cleared before autoRefresh, so a count of 3 afterwards shows that the
        // refresh reloaded it.
        a.mDataList1.clear();
        a.refreshlayout1.autoRefresh();
        // Idling the main looper for two seconds lets the refresh layout's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestBackend.waitFor(() -> lv.getAdapter().getCount() == 3);
        // A fresh view is built for row 1, and its ll_Layout click starts the web screen with that
        // row's title.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.ll_Layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("导出通讯录与群发短信", next.getStringExtra("TITLE"));
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, next).setup().get();
        assertEquals("导出通讯录与群发短信", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The web screen is built from the started intent. It must show the title and load a page
        // address under the server base.
        assertEquals(server.base() + "page/%E5%AF%BC%E5%87%BA%E9%80%9A%E8%AE%AF%E5%BD%95%E4%B8%8E%E7%BE%A4%E5%8F%91%E7%9F%AD%E4%BF%A1",
                shadowOf(web.webView).getLastLoadedUrl());

        // With the backend offline, a refresh must show the network-error toast.
        TestBackend.offline();
        a.refreshlayout1.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestBackend.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // A second two-second idle lets the layout finish its refresh animation before the final
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(a.refreshlayout1.isRefreshing());
    }
}
