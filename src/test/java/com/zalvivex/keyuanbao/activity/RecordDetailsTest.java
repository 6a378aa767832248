/*
 * Tests for the saved-run details screen. setUp stores one run of type 1 with four rows, three
 * shops and one type-2 company, through the DAOs, and each test opens the screen with that run's
 * id. The non-member test covers masked phones, the two filters, select-all, deleting a row and
 * the membership gate in front of every action, then pays through the gate and exports. Member
 * tests export to contacts in paced passes, to an Excel sheet, to the SMS screen and to company
 * details, and a long run checks that every checked row is exported. export advances the main
 * looper in 250 ms steps while it waits.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailsTest {
    private Application app;
    /**
     * Set only after the run is inserted, since the DAO assigns the id.
     */
    private long runId;
    /**
     * The list order here matches the row positions the tests use.
     */
    private List<MapInfoEntity> rows;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.login();
        MapDataEntity run = new MapDataEntity("超市", null, AppDataCache.getInstance().getString("appuser_id"),
                "2026-01-01 10:00:00", "浙江省-杭州市-西湖区", 1);
        new MapDataDaoUtil(app).insertMapData(run);
        // getId is read after insertMapData, which leaves the assigned id on the entity.
        runId = run.getId();
        // Row 1 has a landline number and row 2 is already exported; the filter counts later
        // depend on exactly this.
        rows = Arrays.asList(
                row("物美超市-教工路店", "13900000002", 1, "", false),
                row("世纪联华超市", "0571-87001003", 1, "", false),
                row("联华超市", "13900000001", 1, "", true),
                row("杭州某某科技有限公司", "13700000009", 2, "张三-存续-软件开发", false));
        new MapInfoDaoUtil(app).insertMultiMapInfoEntity(rows);
    }

    private MapInfoEntity row(String name, String phone, int type, String legal, boolean exported) {
        return new MapInfoEntity(null, runId, phone, name, "杭州市" + name, "2020-01-01", legal, "100万", type,
                30.27, 120.15, true, exported, false, false);
    }

    /**
     * Returns the controller so a test can pause and resume the screen.
     */
    private ActivityController<RecordDetailsActivity> open() {
        return Robolectric.buildActivity(RecordDetailsActivity.class,
                new Intent(app, RecordDetailsActivity.class).putExtra("id", runId)).setup();
    }

    private static View rowView(RecordDetailsActivity a, int position) {
        ListView list = a.findViewById(R.id.lv_listView);
        // A fresh view from the adapter with no recycled view, so clicks reach the listeners it
        // binds.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int count(RecordDetailsActivity a) {
        return ((ListView) a.findViewById(R.id.lv_listView)).getAdapter().getCount();
    }

    /** Taps the contacts export and waits, moving the clock on for the paced passes, for the given toast. */
    private static void export(RecordDetailsActivity a, String toast) {
        // Cleared first so an earlier toast with the same text cannot end the wait.
        ShadowToast.reset();
        a.findViewById(R.id.ll_export).performClick();
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return toast.equals(ShadowToast.getTextOfLatestToast());
        });
        // Once the toast appears the loading view must already be hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());
    }

    private long exported() {
        // Reloads the run from the database and counts rows with the export flag set, so it
        // reflects what was stored and not the screen.
        return new MapDataDaoUtil(app).queryMapDataEntityById(runId).getMapInfo().stream().filter(MapInfoEntity::getIsExport).count();
    }

    @Test
    public void nonMemberSeesMaskedRowsFiltersSelectsDeletesAndIsSentToBuyMembership() {
        // An id of -1 matches no run; the filter taps must still work and the no-data view shows.
        RecordDetailsActivity none = Robolectric.buildActivity(RecordDetailsActivity.class,
                new Intent(app, RecordDetailsActivity.class).putExtra("id", -1L)).setup().get();
        none.findViewById(R.id.iv_phone).performClick();
        none.findViewById(R.id.iv_export).performClick();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_nodata).getVisibility());

        ActivityController<RecordDetailsActivity> record = open();
        RecordDetailsActivity a = record.get();
        assertEquals(4, count(a));
        assertEquals(" ( 4 )", text(a, R.id.tv_count));
        // The middle four digits of the phone are masked for a non-member.
        assertEquals("电话：139****0002", text(rowView(a, 0), R.id.tv_phone));

        a.findViewById(R.id.iv_phone).performClick();
        // The phone filter drops the landline row: 4 becomes 3; adding the export filter drops the
        // exported row: 3 becomes 2; turning both off gives 4 again.
        assertEquals(3, count(a));
        a.findViewById(R.id.iv_export).performClick();
        assertEquals(2, count(a));
        a.findViewById(R.id.iv_phone).performClick();
        a.findViewById(R.id.iv_export).performClick();
        assertEquals(4, count(a));

        a.findViewById(R.id.ll_selectall).performClick();
        // Select-all first clears all four selections, and a second tap selects them again.
        assertEquals(" ( 0 )", text(a, R.id.tv_count));
        a.findViewById(R.id.ll_selectall).performClick();
        assertEquals(" ( 4 )", text(a, R.id.tv_count));

        // Row views are taken once, before the loop, and reused for each gated action.
        View row = rowView(a, 0);
        View company = rowView(a, 3);
        for (View action : new View[]{a.findViewById(R.id.ll_export), a.findViewById(R.id.tv_export_form),
                a.findViewById(R.id.tv_sent_msg), row.findViewById(R.id.iv_dc), row.findViewById(R.id.iv_bh),
                row.findViewById(R.id.iv_copy), row.findViewById(R.id.iv_jwx), company.findViewById(R.id.iv_bh2)}) {
            action.performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(text(dialog, R.id.dialog_message).contains("权限不足"));
            dialog.findViewById(R.id.dialog_btn_sure).performClick();
            // Each gated action opens the insufficient-rights dialog whose confirm opens the
            // purchase screen; consuming the intent leaves the next round to see its own.
            assertEquals(BuyMemberActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        long deleted = rows.get(0).getId();
        row.findViewById(R.id.btnDelete).performClick();
        TestBackend.waitFor(() -> count(a) == 3);
        // Deleting removes the row from the database and from the run, not only from the list.
        assertNull(new MapInfoDaoUtil(app).queryMapInfoEntityById(deleted));
        assertEquals(3, new MapDataDaoUtil(app).queryMapDataEntityById(runId).getMapInfo().size());
        a.findViewById(R.id.iv_phone).performClick();
        a.findViewById(R.id.iv_phone).performClick();
        // Toggling the phone filter on and off keeps 3 rows, so the deleted row does not come
        // back.
        assertEquals(3, count(a));

        // A paid membership from the gate opens the export; a contacts denial, then a grant, lets it run.
        a.findViewById(R.id.ll_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        BuyMemberActivity buy = Robolectric.buildActivity(BuyMemberActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(() -> text(buy, R.id.tv_price1).equals("68"));
        PayTask.answerNextPaid();
        buy.findViewById(R.id.tv_ljkt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alipay).performClick();
        TestBackend.waitFor(buy::isFinishing);
        // The details screen is paused and resumed after the purchase; the next export tap then
        // asks for contacts permission instead of showing the gate.
        record.pause().resume();
        a.findViewById(R.id.ll_export).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Both requested permissions come back as -1, which is PERMISSION_DENIED.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1});
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        a.findViewById(R.id.ll_export).performClick();
        TestBackend.waitFor(() -> "成功导出通讯录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void memberExportsToContactsAndExcelSendsSmsAndOpensCompany() throws Exception {
        TestBackend.becomeMember();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupActivity(MainActivity.class);
        // The main screen is opened first, and the test waits for it to cache check_android as 0
        // before opening the details.
        TestBackend.waitFor(() -> AppDataCache.getInstance().getInt("check_android") == 0);
        RecordDetailsActivity a = open().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_sent_msg).getVisibility());
        // Unchecking the landline row leaves 3 selected.
        rowView(a, 1).findViewById(R.id.iv_check).performClick();
        assertEquals(" ( 3 )", text(a, R.id.tv_count));

        // Two passes must each end in the success toast with nine operations recorded for the
        // contacts authority.
        for (int i = 0; i < 2; i++) {
            export(a, "成功导出通讯录");
            assertEquals(9, shadowOf(a.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
        }
        MapInfoDaoUtil infos = new MapInfoDaoUtil(app);
        assertTrue(infos.queryMapInfoEntityById(rows.get(0).getId()).getIsExport());
        // The stored name reads back cut at the hyphen: 物美超市-教工路店 becomes 物美超市.
        assertEquals("物美超市", infos.queryMapInfoEntityById(rows.get(0).getId()).getStoreName());
        // The unchecked row keeps its export flag false.
        assertFalse(infos.queryMapInfoEntityById(rows.get(1).getId()).getIsExport());

        a.findViewById(R.id.tv_export_form).performClick();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent excel = shadowOf(a).getNextStartedActivity();
        assertTrue(excel.getStringExtra("file").endsWith(".xls"));
        ExcelDataActivity sheet = Robolectric.buildActivity(ExcelDataActivity.class, excel).setup().get();
        ListView sheetRows = sheet.findViewById(R.id.lv_listView);
        // The sheet lists four items, and item 1 shows name, phone and address joined by "  |  ";
        // the address keeps the full name.
        assertEquals(4, sheetRows.getAdapter().getCount());
        assertEquals("物美超市  |  13900000002  |  杭州市物美超市-教工路店", sheetRows.getAdapter().getItem(1));

        a.findViewById(R.id.tv_sent_msg).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), sms.getComponent().getClassName());
        // The SMS screen gets the phones of the checked rows 0, 2 and 3, in list order.
        assertEquals(Arrays.asList("13900000002", "13900000001", "13700000009"), sms.getStringArrayListExtra("contacts"));

        rowView(a, 3).findViewById(R.id.tv_title2).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        EnterpriseDetailActivity d = Robolectric.buildActivity(EnterpriseDetailActivity.class, detail).setup().get();
        String info = text(d, R.id.tv_info);
        // The company row opens details whose text includes the legal person, phone and status
        // from the row's legal field.
        assertTrue(info, info.contains("张三") && info.contains("13700000009") && info.contains("存续"));

        a.findViewById(R.id.ll_selectall).performClick();
        a.findViewById(R.id.ll_selectall).performClick();
        // With three rows checked, one select-all tap selects all and the second clears all,
        // leaving 0.
        assertEquals(" ( 0 )", text(a, R.id.tv_count));
        // Exporting with nothing selected gives the choose-contacts toast.
        export(a, "请选择要导出的联系人");
    }

    @Test
    public void memberExportsEveryCheckedRowOfALongRecordInPages() throws Exception {
        TestBackend.becomeMember();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        List<MapInfoEntity> more = new ArrayList<>();
        // Every eighth row of the 600 is checked: i = 0, 8, ..., 592 is 75 rows.
        for (int i = 0; i < 600; i++) {
            MapInfoEntity r = row("超市" + i, "1390001" + (1000 + i), 1, "", false);
            r.setCheck(i % 8 == 0);
            more.add(r);
        }
        new MapInfoDaoUtil(app).insertMultiMapInfoEntity(more);
        RecordDetailsActivity a = open().get();
        export(a, "成功导出通讯录");
        // The 75 checked new rows plus the four setUp rows, all selected at the start, give 75 + 4
        // = 79 exported.
        assertEquals(79, exported());

        a.findViewById(R.id.ll_selectall).performClick();
        export(a, "请选择要导出的联系人");
        a.findViewById(R.id.ll_selectall).performClick();
        export(a, "成功导出通讯录");
        // After clearing and then selecting all, every one of the 600 + 4 = 604 rows is exported.
        assertEquals(604, exported());
    }
}
