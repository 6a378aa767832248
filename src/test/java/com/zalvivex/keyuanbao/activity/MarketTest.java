/*
 * Checks posting a supply or demand entry through PostBusinessActivity and listing one firm's
 * posts through MarketTypeActivity. setUp logs in, grants media and camera permissions and adds an
 * external dir. It also routes uncaught exceptions from any thread into crashes and hosts a
 * MainFiveFragment, then waits until the firm list the industry picker needs is cached. Helpers
 * drive the industry picker, the picture sheet and the activity results the post screen expects.
 * Results are checked through toasts and view visibility, and by querying the backend with
 * TestBackend.post.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.orhanobut.hawk.Hawk;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.helper.FileHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * Backend from TestBackend.start(); tests read its stored files and state and replace routes
     * on it.
     */
    private BackendServer server;
    /**
     * Exceptions thrown on any thread during a test, including background upload threads that
     * would otherwise go unnoticed.
     */
    private final List<Throwable> crashes = new ArrayList<>();
    /**
     * Handler in place before setUp, put back by tearDown so later test classes see the usual
     * behavior.
     */
    private Thread.UncaughtExceptionHandler oldHandler;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.login();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // The market tab fetches the firms and leaves them in Hawk "AllFirm" for the post screen.
        MyReleaseActivity host = Robolectric.setupActivity(MyReleaseActivity.class);
        // commitNow attaches the fragment at once, so its firm request is running before the wait
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainFiveFragment()).commitNow();
        TestBackend.waitFor(() -> Hawk.contains("AllFirm"));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
    }

    @Test
    public void postOfferWithAlbumAndCameraPicturesIsListed() throws Exception {
        PostBusinessActivity a = Robolectric.setupActivity(PostBusinessActivity.class);
        // This choice makes the post a type "2" entry, which is the list read back at the end.
        a.findViewById(R.id.ll_xvqiu).performClick();
        // Industry index 1 is the firm named on the next line, stored with firm_id "2".
        pickIndustry(a, 1);
        assertEquals("食品餐饮", ((TextView) a.findViewById(R.id.tv_firm_id)).getText().toString());
        addAlbumPicture(a);
        sheetButton("拍照").performClick();
        // The camera intent carries an EXTRA_OUTPUT URI; the test writes a PNG to that path and
        // then returns RESULT_OK with no data, since the picture is read from that file.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = new FileOutputStream(FileHelper.getFileAbsolutePath(a, output))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_Linear2).getVisibility());
        // Two pictures were added; deleting the first hides the second slot, so one picture
        // remains and exactly one URL is expected below.
        a.findViewById(R.id.iv_delete1).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_Linear2).getVisibility());
        fillForm(a);
        a.findViewById(R.id.tv_publish).performClick();
        TestBackend.waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // each picture's upload thread ends once its upload is done
        TestBackend.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(PostBusinessActivity.class.getName() + "$")));

        // Empty firm id lists all type-2 posts; the new post is expected first.
        JSONObject post = popTypeList("2", "").getJSONObject(0);
        assertEquals("需要一批货架", post.getString("content"));
        assertEquals("2", post.getString("firm_id"));
        String[] images = post.getString("image").split(",");
        assertEquals(1, images.length);
        // Fetching the URL proves the upload really stored the file.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(images[0]).build()).execute()) {
            assertEquals(200, r.code());
        }
    }

    @Test
    public void publishChecksFieldsInOrder() throws Exception {
        PostBusinessActivity a = Robolectric.setupActivity(PostBusinessActivity.class);
        View publish = a.findViewById(R.id.tv_publish);
        // Checks run in a fixed order: contact name, phone, industry, content, pictures; each tap
        // stops at the first missing one.
        publish.performClick();
        assertToast("请输入联系人");
        ((EditText) a.findViewById(R.id.et_name)).setText("王五");
        publish.performClick();
        assertToast("请输入电话号码");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13900000099");
        publish.performClick();
        assertToast("请选择行业类型");
        pickIndustry(a, 0);
        publish.performClick();
        assertToast("请输入内容");
        ((EditText) a.findViewById(R.id.et_content)).setText("内容");
        publish.performClick();
        assertToast("请选择图片");
        // A validation failure never shows the overlay.
        assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());
    }

    @Test
    public void uploadOrPostFailureStopsWithoutPostingAndFreesTheForm() throws Exception {
        PostBusinessActivity a = Robolectric.setupActivity(PostBusinessActivity.class);
        pickIndustry(a, 0);
        addAlbumPicture(a);
        fillForm(a);
        String session = AppDataCache.getInstance().getSessionId();
        // With an ended session the upload fails, so the overlay hides and the network-error toast
        // shows.
        AppDataCache.getInstance().putString("session_id", "ended");
        View loading = a.findViewById(R.id.ll_loadingView);
        a.findViewById(R.id.tv_publish).performClick();
        TestBackend.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());

        AppDataCache.getInstance().putString("session_id", session);
        // The session is valid again but posting throws: the one picture is stored, yet the post
        // count stays at the three seeded posts, the screen stays open and no thread crashed.
        server.route("PopularizeAdd", req -> { throw new IllegalStateException("down"); });
        a.findViewById(R.id.tv_publish).performClick();
        TestBackend.waitFor(() -> server.storedFiles.size() == 1 && loading.getVisibility() == View.GONE);
        assertFalse(a.isFinishing());
        assertEquals(3, ((List<?>) server.state.get("market.posts")).size());
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void firmScreenListsOnlyThatFirmsPosts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketTypeActivity.class)
                .putExtra("Name", "食品餐饮").putExtra("firm_id", "2");
        // Title comes from the "Name" extra and the list is fetched for firm_id "2".
        MarketTypeActivity a = Robolectric.buildActivity(MarketTypeActivity.class, intent).setup().get();
        assertEquals("食品餐饮", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        ListView list = a.findViewById(R.id.lv_listView);
        TestBackend.waitFor(() -> list.getAdapter().getCount() > 0);
        // Exactly the two posts of firm "2", and each row shows that firm's name.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("食品餐饮", ((TextView) row.findViewById(R.id.firm_name)).getText().toString());
        }
    }

    private static void pickIndustry(PostBusinessActivity a, int index) {
        a.findViewById(R.id.ll_hylx).performClick();
        // The picker is a platform AlertDialog, so the shadow can click an item by index.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
    }

    private static void addAlbumPicture(PostBusinessActivity a) throws Exception {
        sheetButton("相册").performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File file = new File(a.getCacheDir(), "album.png");
        try (OutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The album result passes the file's URI as data, and the first picture slot becomes
        // visible.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_Linear1).getVisibility());
    }

    /** Opens the picture sheet (PromptDialog) and returns its button with the given text. */
    private static View sheetButton(String text) {
        // Static helper with no activity argument, so it taps the icon on App's current activity.
        Activity a = com.zalvivex.keyuanbao.base.App.getCurrentActivity();
        a.findViewById(R.id.iv_fbsj_pz).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) sheet.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view whose text matches; found.get(0) throws if the sheet has no such
        // button.
        rows.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void fillForm(PostBusinessActivity a) {
        ((EditText) a.findViewById(R.id.et_name)).setText("王五");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13900000099");
        ((EditText) a.findViewById(R.id.et_content)).setText("需要一批货架");
    }

    private static JSONArray popTypeList(String type, String firmId) throws Exception {
        // Reads only the first page of posts for the given type and firm.
        return TestBackend.post(Config.GetPopTypeList, "type", type, "firm_id", firmId, "currentPage", "1")
                .getJSONArray("data");
    }

    private static void assertToast(String text) {
        // Idling runs the click's posted work so its toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
