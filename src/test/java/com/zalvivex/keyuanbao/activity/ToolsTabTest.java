/*
 * Drives MainActivity under Robolectric to check the tools tab. setUp starts and logs in through
 * TestBackend, builds the activity, switches to the tab, keeps the tab fragment's view and empties
 * the queue of started activities. Each test taps entries through tap(), which clicks, runs the
 * main looper and pops the next started intent. It then checks either the target screen's class or
 * the gate met instead: a runtime permission request, a dialog leading to settings, or a toast.
 * Permission and app-op state changes between taps through Robolectric shadows, so the order of
 * steps inside each test matters.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.orhanobut.hawk.Hawk;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The tools tab (MainTowFragment) through MainActivity: its entries, their gates and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTabTest {
    /**
     * The activity under test, rebuilt for every test; its shadow queues the intents it starts and
     * records its permission requests.
     */
    private MainActivity activity;
    private ShadowActivity shadow;
    /**
     * Root view of the tools fragment; it stays null if setUp finds no MainTowFragment, and then
     * every tap fails with a NullPointerException.
     */
    private View tab;

    @Before
    public void setUp() throws Exception {
        // Both TestBackend calls run before the activity is created, so its creation already sees
        // a started backend and a login.
        TestBackend.start();
        TestBackend.login();
        activity = Robolectric.setupActivity(MainActivity.class);
        shadow = shadowOf(activity);
        // Clicking the tab only queues the fragment switch; idling the main looper runs it so the
        // fragment and its view exist before the search below.
        activity.findViewById(R.id.ll_tab_tow).performClick();
        ShadowLooper.idleMainLooper();
        // Every attached fragment is checked; if more than one were a MainTowFragment, the last
        // one's view would be kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainTowFragment) {
                tab = f.getView();
            }
        }
        // Each getNextStartedActivity call removes one queued intent and gives null once the queue
        // is empty, so the loop leaves nothing behind from activity start-up.
        while (shadow.getNextStartedActivity() != null) {
            // drops what the start opened, so each check sees only its own tap
        }
    }

    /**
     * The returned intent is the oldest one not yet taken. If a click started two screens, the
     * second would come back from the next tap, and a click that starts nothing gives null.
     */
    private Intent tap(int id) {
        tab.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadow.getNextStartedActivity();
    }

    @Test
    public void everyEntryOpensItsScreen() {
        // Rows pair a view id with the screen it must open. The ids are boxed as Integer, and the
        // class name is compared because the intent's component holds only a name.
        Object[][] entries = {
                {R.id.ll_gsky, IndustrialCustomersActivity.class}, {R.id.ll_khxs, CluesActivity.class},
                {R.id.ll_sjdr, DataImportActivity.class}, {R.id.ll_dxqf, GroupMessageActivity.class},
                {R.id.ll_zlwj, DataBankActivity.class}, {R.id.ll_crm, CustomCRMActivity.class},
                {R.id.ll_wzyingliu, ArticleActivity.class}, {R.id.ll_wdmp, MyCardActivity.class},
                {R.id.ll_dspbf, ShortVideoCrazeActivity.class}, {R.id.ll_spqsy, LinksExtractorActivity.class},
                {R.id.ll_spsc2, VideoMaterialActivity.class}, {R.id.ll_hbscq, PosterActivity.class},
                {R.id.ll_tpsc, PictureMaterialActivity.class}, {R.id.ll_wak, CopyCardActivity.class},
                {R.id.ll_moment, MomentActivity.class}, {R.id.ll_cyhs, WordsArtActivity.class},
                {R.id.ll_scdm, BulletChatActivity.class}, {R.id.ll_spyas, VideoCompressActivity.class}};
        for (Object[] e : entries) {
            // If an entry starts nothing, getComponent on the null intent throws, so the test
            // fails with an exception rather than an assertion message.
            assertEquals(((Class<?>) e[1]).getName(), tap((Integer) e[0]).getComponent().getClassName());
        }
        // This entry opens the same screen as ll_gsky and is told apart only by an "SL" extra
        // whose value is also "SL".
        Intent sl = tap(R.id.ll_alsl);
        assertEquals(IndustrialCustomersActivity.class.getName(), sl.getComponent().getClassName());
        assertEquals("SL", sl.getStringExtra("SL"));

        // CluesActivity is built directly, outside the tab, to check its title text and that its
        // back button finishes it.
        CluesActivity clues = Robolectric.setupActivity(CluesActivity.class);
        assertEquals("客户线索", ((TextView) clues.findViewById(R.id.tv_title)).getText().toString());
        clues.findViewById(R.id.iv_back).performClick();
        assertTrue(clues.isFinishing());
    }

    @Test
    public void locationGateOpensWhenGrantedAndGuidesAfterADenial() {
        // With no location permission granted, this tap asks for permissions instead of starting a
        // screen.
        tap(R.id.ll_fjky);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Two denied results are passed, one for each of the two permissions this request is
        // expected to carry.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // After the denial, a flag stored in Hawk under the location group's name is true, and the
        // denial starts no screen.
        assertTrue(Hawk.get(Manifest.permission_group.LOCATION, false));
        assertNull(shadow.getNextStartedActivity());

        // Once that flag is set, another location entry starts nothing and shows a guide dialog;
        // its confirm button opens the app's details page in system settings.
        assertNull(tap(R.id.ll_qwky));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());

        // After both location permissions are granted on the application, each of the three
        // location entries opens its screen on the first tap.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(NearTheSourceActivity.class.getName(), tap(R.id.ll_fjky).getComponent().getClassName());
        assertEquals(MapSourceActivity.class.getName(), tap(R.id.ll_dtky).getComponent().getClassName());
        assertEquals(ChatGptActivity.class.getName(), tap(R.id.ll_qwky).getComponent().getClassName());
    }

    @Test
    public void allFilesGateShowsTheSettingsDialogUntilGrantedAndTheCameraOpensAfterADenial() {
        // MODE_ERRORED refuses the manage-external-storage app op, so each of the three entries
        // below meets the all-files dialog.
        ShadowEnvironment.addExternalDir("sdcard");
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        for (int id : new int[] {R.id.ll_md5, R.id.ll_spzwa, R.id.ll_syxj}) {
            assertNull(tap(id));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadow.getNextStartedActivity().getAction());
        }
        // With the op allowed, two entries open directly, but ll_syxj still goes on to ask for
        // runtime permissions.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(MD5Activity.class.getName(), tap(R.id.ll_md5).getComponent().getClassName());
        assertEquals(LinkCopyActivity.class.getName(), tap(R.id.ll_spzwa).getComponent().getClassName());

        tap(R.id.ll_syxj);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // -1 is PERMISSION_DENIED, given once for each of the three permissions that are granted
        // afterwards; after that grant the camera screen opens.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1, -1});
        ShadowLooper.idleMainLooper();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertEquals(CameraActivity.class.getName(), tap(R.id.ll_syxj).getComponent().getClassName());
    }

    /**
     * The mode is set for this process's uid and the activity's package, the pair an app-op check
     * for this app looks up.
     */
    private void allFilesAccess(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void addFriendsDialogsOpenTheAppOnlyWhenInstalled() {
        // With checkActivities on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException. This lets the app notice that the target app is missing.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Each row pairs an add-friends entry with the toast expected when its target app is not
        // installed.
        Object[][] dialogs = {{R.id.ll_pljdy, "请先安装抖音"}, {R.id.ll_pljks, "请先安装快手"},
                {R.id.ll_plxhs, "请先安装小红书APP"}, {R.id.ll_pljwx, "检查到您手机没有安装微信，请安装后使用该功能"}};
        for (Object[] d : dialogs) {
            tap((Integer) d[0]);
            // The tv_jhy button in the dialog makes the open attempt. The looper is idled so the
            // toast, if it is posted, shows before the check.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_jhy).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(d[1], ShadowToast.getTextOfLatestToast());
        }
        Intent douyin = new Intent().setData(Uri.parse("snssdk1128://"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.ss.android.ugc.aweme";
        info.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(douyin, info);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.ss.android.ugc.aweme", "Main"));
        tap(R.id.ll_pljdy);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_jhy).performClick();
        // Read from the shadow rather than from tap's result, because this start happens on the
        // dialog click, after tap has returned.
        assertEquals("snssdk1128://", shadow.getNextStartedActivity().getDataString());
    }
}
