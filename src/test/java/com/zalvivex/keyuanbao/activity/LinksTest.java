/*
 * Drives the link-copy and link-extraction screens under Robolectric against a backend that setUp
 * starts and logs into before each test. Each test types or pastes share text, taps the extract
 * button, and then checks dialogs, toasts, the loading overlay, the video player and which
 * activity was started. clickOkOfMembershipDialog is the shared step: it waits for the membership
 * alert, confirms it and expects the buy-member screen. The session id lives in AppDataCache, so a
 * test that writes an old id back changes how the next request is answered.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.custom.AlertDialog;
import com.zalvivex.keyuanbao.custom.JZVideoPlayer;
import com.zalvivex.keyuanbao.custom.TipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;
import cn.jzvd.Jzvd;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    /**
     * Backend returned by TestBackend.start(); tests use it to store downloadable files and to
     * replace single routes.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Start must come before login, because login talks to the server just started; tests that
        // need membership call becomeMember on top of this.
        server = TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void videoToTextAsNonMemberLeadsToBuyMemberAndEndedSessionToLogin() throws Exception {
        LinkCopyActivity a = Robolectric.setupActivity(LinkCopyActivity.class);
        // The first screen runs with the fresh login and gets the membership refusal; its loading
        // overlay must be hidden by the time the alert is confirmed.
        clickOkOfMembershipDialog(a);
        assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());

        // A second login issues a new session, and writing the earlier id back leaves the cache
        // holding the ended session, which the second screen must answer by opening the login
        // screen.
        String old = AppDataCache.getInstance().getSessionId();
        TestBackend.login();
        AppDataCache.getInstance().putString("session_id", old);
        LinkCopyActivity b = Robolectric.setupActivity(LinkCopyActivity.class);
        // peekNextStartedActivity waits without consuming the intent, so the
        // getNextStartedActivity call below still returns it.
        TestBackend.waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watermarkPastesCopiedTextClearsItAndAsksNonMemberToBuy() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Share text with a URL in the middle; the activity reads the clipboard on start and
        // offers to paste it.
        cm.setPrimaryClip(ClipData.newPlainText("share", "看看 https://v.example/abc/ 复制此链接"));
        LinksExtractorActivity a = Robolectric.setupActivity(LinksExtractorActivity.class);
        // Idling 100 ms runs main-looper work posted with a delay, which is when the paste prompt
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(TipDialog.class, prompt.getClass());
        prompt.findViewById(R.id.dialog_btn_sure).performClick();
        EditText et = a.findViewById(R.id.et_url);
        // The whole clipboard text is pasted, not only the URL.
        assertEquals("看看 https://v.example/abc/ 复制此链接", et.getText().toString());

        a.findViewById(R.id.tv_lktq).performClick();
        // The overlay shows right on the tap, before any server reply.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_loadingView).getVisibility());
        clickOkOfMembershipDialog(a);
        // The clear button empties the field.
        a.findViewById(R.id.tv_qcnr).performClick();
        assertEquals("", et.getText().toString());
    }

    @Test
    public void watermarkAsMemberPlaysSavesAndReleasesOnLeaving() throws Exception {
        TestBackend.becomeMember();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 5000 bytes with the last one set to 7, so a file of the right length but filled with
        // zeros fails the comparison at the end.
        byte[] video = new byte[5000];
        video[4999] = 7;
        String address = server.storeFile("v.mp4", "video/mp4", video);
        // Kept as a controller so the test can drive pause, stop and destroy at the end.
        ActivityController<LinksExtractorActivity> c = Robolectric.buildActivity(LinksExtractorActivity.class).setup();
        LinksExtractorActivity a = c.get();
        ((EditText) a.findViewById(R.id.et_url)).setText("看看这个视频 " + address + " 复制此链接");
        a.findViewById(R.id.tv_lktq).performClick();
        // The bottom bar becomes visible only after a successful extraction, so it marks the reply
        // as handled.
        TestBackend.waitFor(() -> a.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
        JZVideoPlayer player = a.findViewById(R.id.videoplayer);
        assertSame(player, Jzvd.CURRENT_JZVD);
        assertEquals(address, player.jzDataSource.getCurrentUrl());
        assertEquals(Jzvd.STATE_PREPARING, player.state);

        // Saving downloads the URL to lfmf/lfmf.mp4 under the app's files dir and toasts on
        // success.
        a.findViewById(R.id.tv_ljbc).performClick();
        TestBackend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(video, Files.readAllBytes(new File(a.getFilesDir(), "lfmf/lfmf.mp4").toPath()));

        // Going through destroy must release the player: the global current player is cleared and
        // its state returns to normal.
        c.pause().stop().destroy();
        assertNull(Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_NORMAL, player.state);
    }

    @Test
    public void textWithNoLinkShowsTheServerMessage() {
        // The server's message for text without a link is shown verbatim, and neither the overlay
        // nor the bottom bar stays visible.
        LinksExtractorActivity a = Robolectric.setupActivity(LinksExtractorActivity.class);
        ((EditText) a.findViewById(R.id.et_url)).setText("这段文字里没有链接");
        a.findViewById(R.id.tv_lktq).performClick();
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未识别到链接，请粘贴正确的分享链接", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void failedExtractionHidesLoadingAndSaysSo() {
        LinksExtractorActivity a = Robolectric.setupActivity(LinksExtractorActivity.class);
        View loading = a.findViewById(R.id.ll_loadingView);
        ((EditText) a.findViewById(R.id.et_url)).setText("https://v.example/abc/");
        // The route throws so the server fails the request; the second round goes offline instead,
        // and both must end with the same toast and the overlay hidden.
        server.route("DelDyWatermark", req -> {
            throw new IllegalStateException("down");
        });
        a.findViewById(R.id.tv_lktq).performClick();
        TestBackend.waitFor(() -> loading.getVisibility() == View.GONE && "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // Without this reset the first round's toast would satisfy the second wait at once.
        ShadowToast.reset();
        TestBackend.offline();
        a.findViewById(R.id.tv_lktq).performClick();
        TestBackend.waitFor(() -> loading.getVisibility() == View.GONE && "网络错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void clickOkOfMembershipDialog(Activity a) {
        // Waits for the app's own AlertDialog class rather than Android's, since the membership
        // prompt uses it.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("权限不足，请开通会员解锁所有功能！",
                ((android.widget.TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        d.findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals(BuyMemberActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
