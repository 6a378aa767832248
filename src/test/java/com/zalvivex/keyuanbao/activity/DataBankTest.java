/*
 * Robolectric tests cover the data bank: the folder list with file counts, folder details with an
 * empty state and pull-to-refresh, uploads of picked images and videos, server refusals and
 * network failures, the computer-upload dialog, deleting from file details, and the jump to login
 * when the session ended elsewhere. Results are checked in three places: the screen's list (count,
 * row), the server through GetPictureVideo (files), and the stored addresses fetched over HTTP
 * (get). Uploads go through sheet and pick. These tap add, choose a sheet entry, check the started
 * picker's MIME type and request code, then return a file Uri.
 */
package com.zalvivex.keyuanbao.activity;

import static com.zalvivex.keyuanbao.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;
import com.zalvivex.keyuanbao.base.AppDataCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class DataBankTest {
    /**
     * The server is fresh for each test. setUp also logs in and grants the read permissions the
     * pickers need.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.login();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @Test
    public void foldersListedFolderShowsFilesOrEmptyAndPullReloads() throws Exception {
        DataBankActivity bank = Robolectric.setupActivity(DataBankActivity.class);
        ListView folders = bank.findViewById(R.id.listView);
        waitFor(() -> folders.getCount() == 3);
        // Each folder label is its name followed by its file count in full-width parentheses.
        assertEquals("公司资料（2）", folders.getItemAtPosition(0));
        shadowOf(folders).performItemClick(0);
        FolderDetailsActivity a = Robolectric.buildActivity(FolderDetailsActivity.class,
                shadowOf(bank).getNextStartedActivity()).setup().get();
        waitFor(() -> count(a) == 2);
        assertEquals("公司资料", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("产品报价单.xls", row(a, 0));
        assertEquals(View.GONE, a.findViewById(R.id.ll_enpty).getVisibility());

        // Folder "2" starts empty. A file is then added directly on the server, and the pull
        // refresh must list it and hide the empty view.
        FolderDetailsActivity empty = open("2");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_enpty).getVisibility());
        // TestBackend.post takes alternating keys and values as request parameters.
        TestBackend.post(Config.AddPictureVideo, "databank_id", "2", "type", "1", "filename", "logo", "file_url", server.base() + "files/logo.png");
        ((SmartRefreshLayout) empty.findViewById(R.id.refreshlayout1)).autoRefresh();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> count(empty) == 1);
        assertEquals(View.GONE, empty.findViewById(R.id.ll_enpty).getVisibility());
    }

    @Test
    public void pickedImageIsUploadedAddedAndListed() throws Exception {
        FolderDetailsActivity a = open("2");
        File image = new File(a.getCacheDir(), "holiday_photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Images are picked with request code 200 and videos with 100.
        pick(a, "上传图片", "image/*", 200, image);
        waitFor(() -> count(a) == 1);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The listed name is shortened. "holiday_photo.png" shows as "holiday_ph.png", keeping the
        // first ten characters of the base name and the extension.
        assertEquals("holiday_ph.png", row(a, 0));
        JSONObject file = files("2").getJSONObject(0);
        // The server records type 1 for an image and type 2 for a video.
        assertEquals(1, file.getInt("type"));
        assertEquals(200, get(file.getString("file_url")).code());
    }

    @Test
    public void pickedVideoUploadsCoverAndVideoAndIsListedWithCover() throws Exception {
        FolderDetailsActivity a = open("3");
        File video = video(a);
        pick(a, "上传视频", "video/*", 100, video);
        waitFor(() -> count(a) == 1);
        JSONObject file = files("3").getJSONObject(0);
        assertEquals(2, file.getInt("type"));
        // The video is stored under Config.FileStorage in the data bank path as VIDEO_ plus
        // digits. The row shows the same generated name.
        assertTrue(file.getString("file_url").startsWith(Config.FileStorage + "ydx/dataBank/VIDEO_"));
        assertTrue(row(a, 0).matches("VIDEO_\\d+\\.mp4"));
        try (Response r = get(file.getString("file_url"))) {
            // The stored video's bytes must equal the picked file's, and its cover must also be
            // reachable.
            assertArrayEquals(Files.readAllBytes(video.toPath()), r.body().bytes());
        }
        assertEquals(200, get(file.getString("video_cover")).code());
    }

    @Test
    public void videoUploadWithExpiredTokenAddsNothing() throws Exception {
        // An upload token lifetime of 0 makes the token expire as soon as it is issued.
        server.state.put("upload_token_ttl", 0L);
        FolderDetailsActivity a = open("3");
        pick(a, "上传视频", "video/*", 100, video(a));
        // The cover is stored first, so one stored file marks the point where the video upload
        // begins.
        waitFor(() -> server.storedFiles.size() == 1); // the cover
        // Idling for 1.5 seconds gives any further callbacks time to run before the test asserts
        // that nothing more was stored or listed.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, server.storedFiles.size());
        assertEquals(0, files("3").length());
        assertEquals(0, count(a));
        assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedStepsHideTheLoadingViewAndEndTheRefresh() throws Exception {
        FolderDetailsActivity a = open("2");
        View loading = a.findViewById(R.id.ll_loadingView);
        File frameless = new File(a.getCacheDir(), "frameless.mp4");
        // This file has no frame registered with ShadowMediaMetadataRetriever. Reading it fails at
        // once, so the loading view and toast are checked without waiting.
        Files.write(frameless.toPath(), "no frame to read".getBytes());
        pick(a, "上传视频", "video/*", 100, frameless);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("视频读取失败", ShadowToast.getTextOfLatestToast());

        // A failing GetUploadToken route stops the video upload before anything is added.
        server.route("GetUploadToken", req -> { throw new IllegalStateException("down"); });
        pick(a, "上传视频", "video/*", 100, video(a));
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files("2").length());

        TestBackend.offline();
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshlayout1);
        refresh.autoRefresh();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The looper is idled inside the condition so the refresh layout can advance until it
        // returns to RefreshState.None.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return refresh.getState() == RefreshState.None;
        });
        // A screen opened while offline must still hide its loading view.
        FolderDetailsActivity offline = Robolectric.buildActivity(FolderDetailsActivity.class, folder("1")).setup().get();
        waitFor(() -> offline.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
    }

    @Test
    public void imageUploadRefusedByTheServerAddsNothingAndCrashesNoThread() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler collects uncaught exceptions from background threads. The previous
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            FolderDetailsActivity a = open("2");
            // Saving the current id, logging in again and restoring it leaves the cache holding a
            // session the server has ended.
            String ended = AppDataCache.getInstance().getSessionId();
            TestBackend.login();
            AppDataCache.getInstance().putString("session_id", ended);
            File image = new File(a.getCacheDir(), "refused.png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pick(a, "上传图片", "image/*", 200, image);
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // The collected crashes are used as the failure message.
            assertTrue(crashes.toString(), crashes.isEmpty());
            assertTrue(server.storedFiles.isEmpty());
            assertEquals(0, count(a));
            assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void computerUploadDialogCopiesTheAddress() throws Exception {
        FolderDetailsActivity a = open("1");
        sheet(a, "上传pdf等");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog message contains this address for user 1001, and the confirm button copies
        // exactly this text.
        String address = "https://files-portal.example/upload/?userId=1001";
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains(address));
        dialog.findViewById(R.id.dialog_btn_sure).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals("已复制至剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileOpensDetailsAndDeletingThereReloadsTheFolder() throws Exception {
        FolderDetailsActivity a = open("1");
        // Row 1 is the pdf. Its details screen shows the name, and deleting it there closes the
        // screen and reloads the folder to one file.
        shadowOf((ListView) a.findViewById(R.id.listView)).performItemClick(1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ImageDetailsActivity details = Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
        TextView document = details.findViewById(R.id.tv_document);
        assertEquals("公司简介.pdf", document.getText().toString());
        details.findViewById(R.id.tv_delete).performClick();
        waitFor(details::isFinishing);
        waitFor(() -> count(a) == 1);
        assertEquals("产品报价单.xls", row(a, 0));
        assertEquals(1, files("1").length());
    }

    @Test
    public void sessionEndedElsewhereOpensLogin() throws Exception {
        // A direct login starts a newer session, which ends the one the cache holds.
        TestBackend.post(Config.Login, "phone", TestBackend.PHONE, "password", TestBackend.PASSWORD);
        FolderDetailsActivity a = Robolectric.buildActivity(FolderDetailsActivity.class, folder("1")).setup().get();
        // peekNextStartedActivity leaves the intent in place for the assertion below.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent folder(String id) {
        // Builds the intent a folder row would send, with a fixed title and the given databank_id.
        return new Intent(RuntimeEnvironment.getApplication(), FolderDetailsActivity.class)
                .putExtra("TITLE", "folder").putExtra("databank_id", id);
    }

    private static FolderDetailsActivity open(String id) {
        // The loading view being hidden marks the end of the first load.
        FolderDetailsActivity a = Robolectric.buildActivity(FolderDetailsActivity.class, folder(id)).setup().get();
        waitFor(() -> a.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        return a;
    }

    private static int count(Activity a) {
        return ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount();
    }

    private static String row(Activity a, int i) {
        ListView list = a.findViewById(R.id.listView);
        // A fresh row view is built from the adapter, so the check reads the adapter's data rather
        // than what is on screen.
        View view = list.getAdapter().getView(i, null, list);
        return ((TextView) view.findViewById(R.id.tv_name)).getText().toString();
    }

    /** Taps 上传 and the sheet's entry with that text. */
    private static void sheet(Activity a, String entry) {
        a.findViewById(R.id.tv_add).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Chooses the entry, checks the picker it starts and hands it the file. */
    private static void pick(Activity a, String entry, String type, int code, File file) {
        sheet(a, entry);
        // getNextStartedActivityForResult also exposes the request code used by the picker.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(type, picker.intent.getType());
        assertEquals(code, picker.requestCode);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File video(Activity a) throws Exception {
        File video = new File(a.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), "not really an mp4, but bytes to store".getBytes());
        // Registers a frame for this path at time 1, so a cover can be read even though the bytes
        // are not a real MP4.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        return video;
    }

    /**
     * A depth-first search returns the first TextView whose text matches, or null if none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JSONArray files(String folder) throws Exception {
        return TestBackend.post(Config.GetPictureVideo, "databank_id", folder).getJSONArray("data");
    }


    private static Response get(String url) throws Exception {
        // Executes the request synchronously. The caller receives the open Response.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }
}
