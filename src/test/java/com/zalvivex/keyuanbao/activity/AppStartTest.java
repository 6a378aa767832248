/*
 * Robolectric tests that start MainActivity against the in-process backend, which setUp starts or
 * resets to seed data before every test. Tests drive the screens by clicks and use
 * TestBackend.waitFor to pump the main looper until replies from OkHttp threads land. Shadow
 * activities record started intents, and the tests pop those intents to check navigation. The
 * helpers work together: fragment() finds a tab's fragment, waitForStart() waits for the next
 * launch, and print() dumps the visible text when the keyuanbao.print property is set. Some tests
 * change server.state directly to steer later replies.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.dao.MapDataDaoUtil;
import com.zalvivex.keyuanbao.dao.MapDataEntity;
import com.zalvivex.keyuanbao.dao.MapInfoDaoUtil;
import com.zalvivex.keyuanbao.dao.MapInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;

import backend.BackendServer;

/**
 * The program's start: MainActivity and its tabs against the backend stand-in. With
 * -Dkeyuanbao.print=true (the README's start command) it prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Tests read and change this server's state and storedFiles maps directly.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Resetting before each test keeps a login, membership or changed system entry from
        // leaking into the next test.
        server = TestBackend.start();
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager, or throws
     * an AssertionError naming the type when none exists.
     */
    private static <T> T fragment(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static Intent waitForStart(Activity a) {
        // A one-element array serves as a mutable holder because the lambda can only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps the intent as
        // soon as one appears.
        TestBackend.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void print(String screen, View root) {
        // Boolean.getBoolean reads a system property and is false when the property is unset.
        if (Boolean.getBoolean("keyuanbao.print")) {
            StringBuilder out = new StringBuilder("== " + screen + " ==\n");
            texts(root, out);
            System.out.println(out);
        }
    }

    private static void texts(View v, StringBuilder out) {
        // A hidden view and all its children are skipped, so only what the screen shows gets
        // printed.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in brackets; a view with neither text nor hint
            // prints nothing.
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "[" + t.getHint() + "]" : "";
            if (!text.isEmpty()) {
                // Newlines are flattened so each view takes exactly one output line.
                out.append(text.replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startOpensTabOneAndAfterLoginShowsTheUserAndTheMarket() {
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        // Before any login, page 0 is selected and its tab label is blue (#217BFB).
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(Color.parseColor("#217BFB"), ((TextView) main.findViewById(R.id.tv_tab_one)).getCurrentTextColor());
        // With no session, MainActivity opens LoginActivity on its own.
        Intent login = waitForStart(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        print("MainActivity: 首页", fragment(main, MainHomeFragment.class).getView());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        print("LoginActivity", screen.getWindow().getDecorView());
        ((EditText) screen.findViewById(R.id.et_phone)).setText(TestBackend.PHONE);
        ((EditText) screen.findViewById(R.id.et_password)).setText(TestBackend.PASSWORD);
        screen.findViewById(R.id.tv_login).performClick();
        // The login screen finishes once the reply arrives.
        TestBackend.waitFor(screen::isFinishing);
        // MainActivity is taken through stop and back to resumed, as when returning from the login
        // screen.
        started.pause().stop().restart().start().resume();

        main.findViewById(R.id.ll_tab_five).performClick();
        GridView firms = fragment(main, MainFiveFragment.class).getView().findViewById(R.id.gv_GridView);
        // The market grid must receive items from the server before the post list is searched.
        TestBackend.waitFor(() -> firms.getAdapter().getCount() > 0);
        Robolectric.buildActivity(PostBusinessActivity.class).setup();
        ListView posts = fragment(main, MainFiveFragment.class).getView().findViewById(R.id.lv_listView);
        fragment(main, MainFiveFragment.class).getView().findViewById(R.id.tv_search).performClick();
        // A count above the header count means at least one real post row arrived.
        TestBackend.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > posts.getHeaderViewsCount());
        print("商机", fragment(main, MainFiveFragment.class).getView());

        main.findViewById(R.id.ll_tab_three).performClick();
        TextView phone = fragment(main, MainThreeFragment.class).getView().findViewById(R.id.tv_phone);
        TestBackend.waitFor(() -> phone.getText().toString().equals(TestBackend.PHONE));
        // The seed user is not a member.
        assertEquals("未开通会员", ((TextView) main.findViewById(R.id.tv_vip)).getText().toString());
        print("我的", fragment(main, MainThreeFragment.class).getView());
    }

    @Test
    public void anEndedSessionSendsTheMarketTabToLogin() throws Exception {
        // Logging in a second time issues a new session, and putting the first id back leaves the
        // cache holding the older one, which this test expects the server to treat as ended and
        // answer by opening LoginActivity.
        TestBackend.login();
        String old = AppDataCache.getInstance().getSessionId();
        TestBackend.login();
        AppDataCache.getInstance().putString("session_id", old);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());
    }

    @Test
    public void tabsShowTheirPagesAndADoubleTapOnHomeScrollsUp() throws Exception {
        TestBackend.login();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Each row holds the tab's click target, the expected pager index, its label, its icon
        // view and the icon expected once selected; ll_tab_three maps to index 4, while
        // ll_tab_four maps to 2.
        int[][] tabs = {{R.id.ll_tab_tow, 1, R.id.tv_tab_tow, R.id.iv_tab_tow, R.drawable.gj_normal},
                {R.id.ll_tab_four, 2, R.id.tv_tab_four, R.id.iv_tab_four, R.drawable.keyuanjilu},
                {R.id.ll_tab_five, 3, R.id.tv_tab_five, R.id.iv_tab_five, R.drawable.shangji},
                {R.id.ll_tab_three, 4, R.id.tv_tab_three, R.id.iv_tab_three, R.drawable.wode_normal}};
        for (int[] t : tabs) {
            main.findViewById(t[0]).performClick();
            assertEquals(t[1], pager.getCurrentItem());
            assertEquals(Color.parseColor("#217BFB"), ((TextView) main.findViewById(t[2])).getCurrentTextColor());
            assertEquals(t[4], shadowOf(((ImageView) main.findViewById(t[3])).getDrawable()).getCreatedFromResId());
            // While another tab is selected, tab one shows its grey icon.
            assertEquals(R.drawable.syhui_normal,
                    shadowOf(((ImageView) main.findViewById(R.id.iv_tab_one)).getDrawable()).getCreatedFromResId());
        }
        main.findViewById(R.id.ll_tab_one).performClick();
        assertEquals(0, pager.getCurrentItem());
        View home = fragment(main, MainHomeFragment.class).getView().findViewById(R.id.sv_home);
        // A second tap on the already-selected home tab must scroll sv_home from 600 back to 0;
        // idling runs the scroll the tap posts.
        home.scrollTo(0, 600);
        main.findViewById(R.id.ll_tab_one).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, home.getScrollY());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndAnEqualOneNothing() throws Exception {
        // The server builds its version reply from this map, so edits made here change what the
        // next MainActivity sees.
        @SuppressWarnings("unchecked")
        Map<String, Object> system = (Map<String, Object>) server.state.get("system");
        Robolectric.setupActivity(MainActivity.class);
        // The test waits for the 1.0.0 apk on the server, then the sleep and one looper pass
        // (waitFor with true idles once) let the version check settle.
        TestBackend.waitFor(() -> server.storedFiles.containsKey("keyuanbao-1.0.0.apk"));
        Thread.sleep(300);
        TestBackend.waitFor(() -> true);
        // A server version equal to the installed one must not raise a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising the version and marking it mandatory should give a dialog that cannot be
        // cancelled, with 1.0.1 in its title.
        system.put("version_no", "1.0.1");
        system.put("version_name", "1.0.1");
        system.put("is_must_update", 1);
        Robolectric.setupActivity(MainActivity.class);
        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).getTitle().toString().contains("1.0.1"));
    }

    @Test
    public void scanLoginConfirmsAComputerLoginAndIgnoresOtherCodes() throws Exception {
        TestBackend.login();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(main);
        // The empty loop drains every launch the start queued, so the next read sees only the
        // scan.
        while (shadow.getNextStartedActivity() != null) {
            // drops what the start opened
        }
        fragment(main, MainHomeFragment.class).getView().findViewById(R.id.ll_scan).performClick();
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(ScanKitActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1, scan.requestCode);
        shadow.getNextStartedActivity();

        // A scan result that is not a login link starts nothing.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("hello")));
        assertNull(shadow.getNextStartedActivity());

        // The code comes from the server, so the link built from it is one the server will accept.
        String code = TestBackend.post(Config.API + "ScanCode").getJSONObject("data").getString("code");
        String url = "https://scan.example/static/app/dist/#/scanLogin?code=" + code;
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan(url)));
        Intent confirm = shadow.getNextStartedActivity();
        assertEquals(ScanLoginActivity.class.getName(), confirm.getComponent().getClassName());
        ScanLoginActivity screen = Robolectric.buildActivity(ScanLoginActivity.class, confirm).setup().get();
        screen.findViewById(R.id.tv_confirm).performClick();
        TestBackend.waitFor(screen::isFinishing);
        @SuppressWarnings("unchecked")
        Map<String, String> logins = (Map<String, String>) server.state.get("scanLogins");
        // Confirming makes the server record the code against user id 1001.
        assertEquals("1001", logins.get(code));
    }

    @Test
    public void recordsTabListsTheSavedRunsAndOpensOne() throws Exception {
        TestBackend.login();
        Context app = RuntimeEnvironment.getApplication();
        // The run is saved first so that run.getId() is set before the info row links to it.
        MapDataEntity run = new MapDataEntity("杭州 超市", null, "1001", "2026-12-16 10:00", "西湖区", 1);
        new MapDataDaoUtil(app).insertMapData(run);
        new MapInfoDaoUtil(app).insertMultiMapInfoEntity(Collections.singletonList(new MapInfoEntity(null, run.getId(),
                "13900000001", "一家超市", "文三路1号", "", "", "", 1, 30.27, 120.15, false, false, false, false)));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ll_tab_four).performClick();
        ListView list = fragment(main, MainFourFragment.class).getView().findViewById(R.id.lv_records);
        assertEquals(1, list.getAdapter().getCount());
        // The row text includes how many entries the run has, here 1条.
        assertTrue(list.getAdapter().getItem(0).toString().contains("1条"));

        new MapDataDaoUtil(app).insertMapData(new MapDataEntity("公司 搜索", null, "1001", "2026-12-16 11:00", "西湖区", 2));
        // The update_db_data broadcast makes the tab reload from the database; idling delivers the
        // broadcast.
        main.sendBroadcast(new Intent("update_db_data"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the start opened
        }
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The default of 0 makes a missing id extra fail the comparison.
        assertEquals((long) run.getId(), details.getLongExtra("id", 0));
    }

    @Test
    public void accountTabShowsTheMembershipAndOpensItsScreens() throws Exception {
        TestBackend.login();
        TestBackend.becomeMember();
        // Setting the cached flag back to 0 proves that the tab reloads membership from the
        // server, which sets it to 1 again.
        AppDataCache.getInstance().putString("is_vip", "0");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ll_tab_three).performClick();
        TextView vip = main.findViewById(R.id.tv_vip);
        TestBackend.waitFor(() -> vip.getText().toString().startsWith("会员到期时间"));
        assertEquals("1", AppDataCache.getInstance().getString("is_vip"));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the start opened
        }
        // Each row pairs an entry's click target with the activity it must open.
        Object[][] entries = {{R.id.ll_buy_member, BuyMemberActivity.class}, {R.id.ll_let_account, LetAccountActivity.class},
                {R.id.ll_lite_account, LiteAccountActivity.class}, {R.id.ll_feedback, FeedbackActivity.class}};
        for (Object[] e : entries) {
            main.findViewById((Integer) e[0]).performClick();
            assertEquals(((Class<?>) e[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theLocationFillsTheAreaAndAFailureLeavesItEmpty() {
        Robolectric.setupActivity(MainActivity.class);
        // One looper pass is taken; without location permission, the province stays empty.
        TestBackend.waitFor(() -> true);
        assertEquals("", AppDataCache.getInstance().getString("province"));

        Context app = RuntimeEnvironment.getApplication();
        // Granting both location permissions and a GPS fix with a last known position lets a fresh
        // MainActivity fill the province.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robolectric.setupActivity(MainActivity.class);
        TestBackend.waitFor(() -> !AppDataCache.getInstance().getString("province").isEmpty());
    }
}
