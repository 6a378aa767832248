/*
 * Robolectric tests cover the business card screens: showing the user's card, editing its fields,
 * choosing a template style, picking a logo or head image from the album or camera through a crop
 * step, and keeping up to three recommended photos. Each test starts the local backend, logs in
 * and grants the storage and camera permissions up front. Card data lives in the extra map of
 * server user "1001". Tests seed that map before opening a screen and read it after a save. Picker
 * flows go through choose, which taps an action-sheet entry, then receive faked activity results
 * with small JPEGs written by image at the address fileOf resolves.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;
import com.zalvivex.keyuanbao.base.AppDataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
    /**
     * The server is fresh for each test. Its users map holds the card and storedFiles holds
     * uploads.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Logging in during setup gives every screen a live session. The permissions granted
        // afterwards cover both newer media permissions and legacy storage permissions.
        TestBackend.login();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @Test
    public void myCardShowsServerCardEditsAndReloads() {
        // The card is seeded on the server before MyCardActivity loads it. Style "2" must appear
        // as its matching label in tv_style.
        card().put("card_style", "2");
        card().put("name", "张三");
        card().put("wechat_no", "zs01");
        card().put("company_address", "北京");
        MyCardActivity my = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        // The seeded name appearing is the sign that the load finished.
        TestBackend.waitFor(() -> text(my, R.id.tv_name).equals("张三"));
        assertEquals("商务版", text(my, R.id.tv_style));
        // The phone is not seeded into the card. The screen shows the account's phone.
        assertEquals(TestBackend.PHONE, text(my, R.id.tv_phone));
        my.findViewById(R.id.tv_rec_photo).performClick();
        // No recommended photos were seeded, so the photo screen receives an empty string extra.
        assertEquals("", shadowOf(my).getNextStartedActivity().getStringExtra("recommend_photos"));

        my.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(my).getNextStartedActivity();
        assertEquals(CardInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen is built from the intent MyCardActivity started. Its fields therefore
        // come from that intent's extras.
        CardInfoActivity info = Robolectric.buildActivity(CardInfoActivity.class, edit).setup().get();
        assertEquals("张三", text(info, R.id.et_name));
        assertEquals("zs01", text(info, R.id.et_wechat_no));
        assertEquals("商务版", text(info, R.id.tv_style));
        ((EditText) info.findViewById(R.id.et_name)).setText("李四");
        info.findViewById(R.id.tv_queding).performClick();
        TestBackend.waitFor(info::isFinishing);
        // After the save, the still-open MyCardActivity shows the new name without being rebuilt,
        // and the server's card map holds it too.
        TestBackend.waitFor(() -> text(my, R.id.tv_name).equals("李四"));
        assertEquals("李四", card().get("name"));
    }

    @Test
    public void myCardGoesToLoginWhenLoggedInElsewhere() throws Exception {
        String old = AppDataCache.getInstance().getSessionId();
        TestBackend.login();
        AppDataCache.getInstance().putString("session_id", old);
        MyCardActivity my = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        TestBackend.waitFor(my::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editCardRequiresNamePhoneWechatAndAddress() {
        // Card style "1" is preset so the style check passes and validation reaches the text
        // fields.
        CardInfoActivity info = Robolectric.buildActivity(CardInfoActivity.class,
                new Intent().putExtra("card_style", "1")).setup().get();
        View submit = info.findViewById(R.id.tv_queding);
        // Each step pairs the expected toast with the field to fill before the next click. The
        // address step has no field because the loop ends after its toast.
        String[][] steps = {{"请输入姓名", "et_name"}, {"请输入手机号", "et_phone"}, {"请输入微信号", "et_wechat_no"},
                {"请输入地址", null}};
        for (String[] step : steps) {
            submit.performClick();
            // Idling lets the toast post before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            if (step[1] != null) {
                ((EditText) info.findViewById(info.getResources().getIdentifier(step[1], "id",
                        info.getPackageName()))).setText("x");
            }
        }
        // The loading view is hidden and the server's card name is still the empty string.
        // Validation stopped every click before any save reached the server.
        assertEquals(View.GONE, info.findViewById(R.id.ll_loadingView).getVisibility());
        assertEquals("", card().get("name"));
    }

    @Test
    public void editCardPicksStyleAndAlbumLogoThenSaves() throws Exception {
        CardInfoActivity info = Robolectric.buildActivity(CardInfoActivity.class).setup().get();
        // Without a card_style extra, the first validation failure is the missing style.
        info.findViewById(R.id.tv_queding).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择名片样式", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.ll_zxys).performClick();
        // CardPlateActivity is built from the intent that ll_zxys started. Its result is handed
        // back to the edit screen with receiveResult, because the two activities are driven
        // separately here.
        Intent plateIntent = shadowOf(info).getNextStartedActivity();
        CardPlateActivity plate = Robolectric.buildActivity(CardPlateActivity.class, plateIntent).setup().get();
        // Tapping tv_hjb shows the rl_hjb template and hides rl_qxb. tv_bcmp then closes the
        // screen with that choice.
        plate.findViewById(R.id.tv_hjb).performClick();
        assertEquals(View.VISIBLE, plate.findViewById(R.id.rl_hjb).getVisibility());
        assertEquals(View.GONE, plate.findViewById(R.id.rl_qxb).getVisibility());
        plate.findViewById(R.id.tv_bcmp).performClick();
        assertTrue(plate.isFinishing());
        shadowOf(info).receiveResult(plateIntent, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
        assertEquals("黑金版", text(info, R.id.tv_style));

        info.findViewById(R.id.ll_logo).performClick();
        pickAndCrop(info, "相册");
        // company_logo is filled once the cropped logo has been uploaded, so the test waits for it
        // to become non-empty.
        TestBackend.waitFor(() -> info.company_logo.length() > 0);
        ((EditText) info.findViewById(R.id.et_name)).setText("王五");
        ((EditText) info.findViewById(R.id.et_phone)).setText("13900000000");
        ((EditText) info.findViewById(R.id.et_wechat_no)).setText("ww5");
        ((EditText) info.findViewById(R.id.et_company_address)).setText("上海");
        info.findViewById(R.id.tv_queding).performClick();
        TestBackend.waitFor(info::isFinishing);
        // The template chosen by tv_hjb is saved as style "5", and the uploaded logo address is
        // saved unchanged.
        assertEquals("5", card().get("card_style"));
        assertEquals("王五", card().get("name"));
        assertEquals(info.company_logo, card().get("company_logo"));
    }

    @Test
    public void templateHeadImageIsUploadedAndShownEverywhere() throws Exception {
        // An empty image extra and style "7" open the screen with the rl_zsb template visible.
        CardPlateActivity plate = Robolectric.buildActivity(CardPlateActivity.class,
                new Intent().putExtra("image", "").putExtra("card_style", "7")).setup().get();
        assertEquals(View.VISIBLE, plate.findViewById(R.id.rl_zsb).getVisibility());
        plate.findViewById(R.id.iv_headview).performClick();
        pickAndCrop(plate, "拍照");
        TestBackend.waitFor(() -> plate.file_url.length() > 0);
        // All nine head image views must show the uploaded picture, not only the one that was
        // tapped.
        int[] heads = {R.id.iv_headview, R.id.iv_headview1, R.id.iv_headview2, R.id.iv_headview3, R.id.iv_headview4,
                R.id.iv_headview5, R.id.iv_headview6, R.id.iv_headview7, R.id.iv_headview8};
        TestBackend.waitFor(() -> {
            for (int id : heads) {
                if (((ImageView) plate.findViewById(id)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // The test waits until no thread stack mentions a CardPlateActivity inner class. This way
        // the screen's background work has ended before the save is clicked.
        TestBackend.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("CardPlateActivity$")));
        plate.findViewById(R.id.tv_bcmp).performClick();
        // The result intent carries the style as "mes" and the uploaded address as "file_url".
        assertEquals("7", shadowOf(plate).getResultIntent().getStringExtra("mes"));
        assertEquals(plate.file_url, shadowOf(plate).getResultIntent().getStringExtra("file_url"));
    }

    @Test
    public void recommendPhotosUpToThreeDeleteAndConfirm() throws Exception {
        // An external storage directory is registered so the camera output address can be resolved
        // to a writable file.
        ShadowEnvironment.addExternalDir("sdcard");
        MyCardActivity my = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        TestBackend.waitFor(() -> text(my, R.id.tv_phone).length() > 0);
        my.findViewById(R.id.tv_rec_photo).performClick();
        AddRecPhotoActivity rec = Robolectric.buildActivity(AddRecPhotoActivity.class,
                shadowOf(my).getNextStartedActivity()).setup().get();
        // There are two album picks and one camera pick.
        String[] sources = {"相册", "相册", "拍照"};
        for (int i = 0; i < 3; i++) {
            rec.findViewById(R.id.iv_fbsj_pz).performClick();
            Intent pick = choose(rec, sources[i]);
            Intent data = new Intent();
            if (sources[i].equals("相册")) {
                // An album result carries the picture as its data Uri. A camera result has an
                // empty intent, because the picture is written to the EXTRA_OUTPUT address
                // beforehand.
                data.setData(Uri.fromFile(image(new File(rec.getFilesDir(), "album" + i + ".jpg"))));
            } else {
                image(fileOf(rec, pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
            }
            shadowOf(rec).receiveResult(pick, Activity.RESULT_OK, data);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // The loop index is copied to a final local for the lambda. The wait requires both the
            // new photo count and a hidden loading view.
            final int n = i + 1;
            TestBackend.waitFor(() -> rec.list_photos.size() == n
                    && rec.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        }
        // At three photos the counter reads 3/3 and the add button hides.
        assertEquals("3/3", text(rec, R.id.tv_account));
        assertEquals(View.GONE, rec.findViewById(R.id.iv_fbsj_pz).getVisibility());
        String second = rec.list_photos.get(1);
        String third = rec.list_photos.get(2);
        // Deleting the first photo leaves two. The third slot ll_Linear3 hides and the add button
        // returns.
        rec.findViewById(R.id.iv_delete1).performClick();
        assertEquals(View.VISIBLE, rec.findViewById(R.id.iv_fbsj_pz).getVisibility());
        assertEquals(View.GONE, rec.findViewById(R.id.ll_Linear3).getVisibility());
        rec.findViewById(R.id.tv_confirm).performClick();
        TestBackend.waitFor(rec::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The remaining photo addresses are saved in order, joined by a comma.
        assertEquals(second + "," + third, card().get("recommend_photos"));
        // storedFiles is keyed by the last path segment of each stored file's address.
        assertTrue(server.storedFiles.containsKey(third.substring(third.lastIndexOf('/') + 1)));
        // The still-open card screen shows two photos and passes the same comma-joined list to the
        // photo screen again.
        TestBackend.waitFor(() -> ((ViewGroup) my.findViewById(R.id.ll_rec_photos)).getChildCount() == 2);
        my.findViewById(R.id.tv_rec_photo).performClick();
        assertEquals(second + "," + third, shadowOf(my).getNextStartedActivity().getStringExtra("recommend_photos"));
    }

    @Test
    public void savesWithoutNetworkHideLoadingAndSayNetworkError() {
        // Every required extra is filled, so validation passes and the save reaches the offline
        // network.
        Activity info = Robolectric.buildActivity(CardInfoActivity.class, new Intent().putExtra("card_style", "1")
                .putExtra("name", "x").putExtra("phone", "x").putExtra("wechat_no", "x")
                .putExtra("company_address", "x")).setup().get();
        Activity rec = Robolectric.buildActivity(AddRecPhotoActivity.class,
                new Intent().putExtra("recommend_photos", "")).setup().get();
        TestBackend.offline();
        for (Activity a : new Activity[] {info, rec}) {
            // The toast is reset so each screen's check sees only its own toast.
            ShadowToast.reset();
            a.findViewById(a == info ? R.id.tv_queding : R.id.tv_confirm).performClick();
            // The loading view is visible right after the click, before the failure arrives.
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_loadingView).getVisibility());
            TestBackend.waitFor(() -> a.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
            assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void pickersOpenWhenGrantedAfterAnEarlierDenial() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        // Both permission groups are marked in Hawk to stand for the earlier denial. The
        // permissions themselves were granted in setUp.
        Hawk.put(Manifest.permission_group.STORAGE, true);
        Hawk.put(Manifest.permission_group.CAMERA, true);
        Activity[] screens = {
                Robolectric.buildActivity(AddRecPhotoActivity.class, new Intent().putExtra("recommend_photos", ""))
                        .setup().get(),
                Robolectric.buildActivity(CardPlateActivity.class, new Intent().putExtra("image", "")
                        .putExtra("card_style", "1")).setup().get(),
                Robolectric.buildActivity(CardInfoActivity.class).setup().get()};
        // The buttons are index-aligned with screens. Each opens the action sheet of its own
        // screen.
        int[] buttons = {R.id.iv_fbsj_pz, R.id.iv_headview, R.id.ll_logo};
        for (int i = 0; i < screens.length; i++) {
            screens[i].findViewById(buttons[i]).performClick();
            // The album entry must start ACTION_PICK and the camera entry ACTION_IMAGE_CAPTURE.
            assertEquals(Intent.ACTION_PICK, choose(screens[i], "相册").getAction());
            screens[i].findViewById(buttons[i]).performClick();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, choose(screens[i], "拍照").getAction());
        }
    }

    private Map<String, Object> card() {
        // Returns the server's live map, so writes here seed the card and reads see saved values.
        return server.users.get("1001").extra;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a button of the open action sheet; returns the picker screen it started. */
    private static Intent choose(Activity a, String label) {
        // The sheet is the first child of the latest dialog's content view. Every child whose text
        // equals the label is clicked, and assertNotNull fails with the label if nothing started.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (((TextView) sheet.getChildAt(i)).getText().toString().equals(label)) {
                sheet.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull(label, started);
        return started;
    }

    /** Picks a picture from the album or the camera, then lets the crop screen write its output. */
    private static void pickAndCrop(Activity a, String label) throws Exception {
        Intent pick = choose(a, label);
        // Only the album result carries a data Uri. The camera result is null because the picture
        // sits at the output address.
        Intent data = label.equals("相册")
                ? new Intent().setData(Uri.fromFile(image(new File(a.getFilesDir(), "album.jpg")))) : null;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
        // After the pick result, the screen starts a crop activity. Its output file is written
        // before the crop result is delivered.
        Intent crop = shadowOf(a).getNextStartedActivity();
        image(fileOf(a, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** The file behind a FileProvider address of file_paths.xml. */
    private static File fileOf(Activity a, Uri uri) {
        // The first path segment names the provider root. "external" maps to external storage and
        // any other root maps to the app's external files directory. mkdirs ensures the parent
        // exists before writing.
        String root = uri.getPathSegments().get(0);
        File base = root.equals("external") ? Environment.getExternalStorageDirectory() : a.getExternalFilesDir(null);
        base.mkdirs();
        return new File(base, uri.getLastPathSegment());
    }

    private static File image(File file) throws Exception {
        // Writes a 40 by 40 solid red bitmap as a quality-90 JPEG, which is enough to decode and
        // upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
