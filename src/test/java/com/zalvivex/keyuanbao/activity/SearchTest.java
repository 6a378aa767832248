/*
 * Tests for the enterprise search form and its results screen. The form's public fields, area and
 * filter values, are set or read directly, and the area picker is confirmed by finding a view by
 * its text with the recursive click helper. results opens the results screen and waits until its
 * count text leaves the searching placeholder. server.route replaces the city-list reply for one
 * test, and server.state holds the recorded searches.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.dao.MapDataDaoUtil;
import com.zalvivex.keyuanbao.dao.MapDataEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Kept so a test can replace a route or read stored search records.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void pickerSetsAreaAndViewResultsPassesIt() {
        IndustrialCustomersActivity a = Robolectric.setupActivity(IndustrialCustomersActivity.class);
        ((EditText) a.findViewById(R.id.tv_guanjianzi)).setText("星");
        // Setting the fields directly makes the picker open on this province, city and district.
        a.province = "广东省";
        a.city = "深圳市";
        a.district = "南山区";
        // The tap is repeated inside the wait until a dialog exists, so it succeeds once the
        // picker can open.
        TestBackend.waitFor(() -> {
            a.findViewById(R.id.ll_ssq).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        // The picker is confirmed by finding the view whose text is exactly the confirm label.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("广东省深圳市南山区", ((TextView) a.findViewById(R.id.tv_ssq)).getText().toString());
        a.findViewById(R.id.tv_ckjg).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        // The chosen trio is passed on as district code 440305 with each name as its own extra.
        assertEquals("440305", next.getStringExtra("districtCode"));
        assertEquals("广东省", next.getStringExtra("province"));
        assertEquals("深圳市", next.getStringExtra("city"));
        assertEquals("南山区", next.getStringExtra("district"));
    }

    @Test
    public void areaNamedAlsoInAnotherCityPassesItsOwnCode() {
        // The same district name appears under two cities with different codes, 320106 and 320302.
        server.route("GetCityList", req -> new com.google.gson.Gson().fromJson("[{'province': '江苏省', 'code': '320000', 'cityList': ["
                + "{'city': '南京市', 'code': '320100', 'areaList': [{'area': '鼓楼区', 'code': '320106'}]},"
                + "{'city': '徐州市', 'code': '320300', 'areaList': [{'area': '鼓楼区', 'code': '320302'}]}]}]", List.class));
        IndustrialCustomersActivity a = Robolectric.setupActivity(IndustrialCustomersActivity.class);
        ((EditText) a.findViewById(R.id.tv_guanjianzi)).setText("星");
        a.province = "江苏省";
        a.city = "南京市";
        a.district = "鼓楼区";
        TestBackend.waitFor(() -> {
            a.findViewById(R.id.ll_ssq).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        a.findViewById(R.id.tv_ckjg).performClick();
        // The passed code is Nanjing's 320106, so the code is chosen by city as well as by
        // district name.
        assertEquals("320106", shadowOf(a).getNextStartedActivity().getStringExtra("districtCode"));
    }

    @Test
    public void togglesSwitchTheirFilters() {
        IndustrialCustomersActivity a = Robolectric.setupActivity(IndustrialCustomersActivity.class);
        a.findViewById(R.id.tv_you1).performClick();
        a.findViewById(R.id.tv_wu2).performClick();
        a.findViewById(R.id.tv_you3).performClick();
        ((EditText) a.findViewById(R.id.tv_guanjianzi)).setText("星");
        a.findViewById(R.id.tv_ckjg).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // These three toggles end with phone status "", telephone status "1" and scope flag "0".
        assertEquals("", next.getStringExtra("phoneStatus"));
        assertEquals("1", next.getStringExtra("telephoneStatus"));
        assertEquals("0", next.getStringExtra("scopeFlag"));
    }

    @Test
    public void drawerPanesSetFiltersThroughBroadcasts() {
        IndustrialCustomersActivity a = Robolectric.setupActivity(IndustrialCustomersActivity.class);
        a.findViewById(R.id.tv_right).performClick();
        // The drawer opens from the right button; the looper is idled so it is laid out before its
        // groups are used.
        ShadowLooper.idleMainLooper();
        View pane = a.findViewById(R.id.drawer_content);
        RadioGroup capital = pane.findViewById(R.id.rg_reg_capita);
        capital.check(capital.getChildAt(2).getId());
        RadioGroup type = pane.findViewById(R.id.rg_ent_type);
        type.check(type.getChildAt(3).getId());
        pane.findViewById(R.id.tv_sure).performClick();
        // The choices reach the form through broadcasts, so the looper is idled before reading its
        // fields.
        ShadowLooper.idleMainLooper();
        assertEquals("100-500", a.regCapita);
        assertEquals("个体工商户", a.entType);
        // Capital option 2 gives "100-500", type option 3 gives the sole-trader type, and found
        // status stays "".
        assertEquals("", a.foundStatus);

        a.findViewById(R.id.ll_industry).performClick();
        ShadowLooper.idleMainLooper();
        ListView industries = a.findViewById(R.id.lv_industry);
        // Industries load asynchronously, so the test waits for more than one item before picking
        // item 1.
        TestBackend.waitFor(() -> industries.getCount() > 1);
        String chosen = (String) industries.getItemAtPosition(1);
        industries.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(chosen, a.industry);
        assertEquals(chosen, ((TextView) a.findViewById(R.id.tv_industry2)).getText().toString());
    }

    @Test
    public void buildingScanHidesIndustryFilterAndScopeAndSearchesAddresses() {
        IndustrialCustomersActivity a = Robolectric.buildActivity(IndustrialCustomersActivity.class,
                new Intent().putExtra("SL", "SL")).setup().get();
        assertEquals("AI扫楼", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_industry).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_right).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_bhzyyw).getVisibility());
        ((EditText) a.findViewById(R.id.tv_guanjianzi)).setText("科技园");
        a.findViewById(R.id.tv_ckjg).performClick();
        SearchResultActivity r = results(shadowOf(a).getNextStartedActivity());
        assertEquals("AI扫楼", ((TextView) r.findViewById(R.id.tv_title)).getText().toString());
        ListView list = r.findViewById(R.id.lv_result);
        assertEquals(1, list.getCount());
        // The results screen keeps that title and matches the keyword against addresses.
        assertEquals("深圳市南山区科技园南区1栋", ((SearchResultActivity.Company) list.getItemAtPosition(0)).address);
    }

    @Test
    public void emptyKeywordAsksForOne() {
        IndustrialCustomersActivity a = Robolectric.setupActivity(IndustrialCustomersActivity.class);
        ((EditText) a.findViewById(R.id.tv_guanjianzi)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void keyboardSearchRecordsKeywordAndOpensResults() {
        IndustrialCustomersActivity a = Robolectric.setupActivity(IndustrialCustomersActivity.class);
        EditText keyword = a.findViewById(R.id.tv_guanjianzi);
        keyword.setText("星辰");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Map<String, List<String>> records = (Map<String, List<String>>) server.state.get("search_records");
        // The backend records the keyword under key "1001", and only after that is the results
        // screen checked.
        TestBackend.waitFor(() -> records.containsKey("1001"));
        assertEquals(List.of("星辰"), records.get("1001"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("星辰", next.getStringExtra("tv_guanjianzi"));
    }

    @Test
    public void resultsMatchEveryFilter() {
        SearchResultActivity a = results(new Intent().putExtra("tv_guanjianzi", "星").putExtra("districtCode", "440000")
                .putExtra("phoneStatus", "1").putExtra("telephoneStatus", "1").putExtra("scopeFlag", "1")
                .putExtra("foundStatus", "存续").putExtra("regCapita", "100-1000").putExtra("entType", "有限责任公司")
                .putExtra("industry", "电子电器"));
        ListView list = a.findViewById(R.id.lv_result);
        // With every filter set, exactly one company matches.
        assertEquals(1, list.getCount());
        assertEquals("深圳市星辰科技有限公司", ((SearchResultActivity.Company) list.getItemAtPosition(0)).name);
    }

    @Test
    public void searchWithNoMatchSaysSoAndOffersNoSave() {
        SearchResultActivity a = results(new Intent().putExtra("tv_guanjianzi", "不存在的企业"));
        assertEquals("未找到匹配的企业", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        // With no match the count reads as not found and the save button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_save).getVisibility());
    }

    @Test
    public void savingMakesCompanyRecord() {
        SearchResultActivity a = results(new Intent().putExtra("tv_guanjianzi", "星").putExtra("districtCode", "440300")
                .putExtra("province", "广东省").putExtra("city", "深圳市").putExtra("district", "全部"));
        a.findViewById(R.id.tv_save).performClick();
        // Save asks for confirmation first; the confirm opens the details of the new run.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecordDetailsActivity.class.getName(), next.getComponent().getClassName());
        MapDataEntity record = new MapDataDaoUtil(a).queryMapDataEntityById(next.getLongExtra("id", 0));
        // The saved run has type 2, the three area names joined by hyphens, and both matching
        // companies.
        assertEquals(2, record.getType());
        assertEquals("广东省-深圳市-全部", record.getArea());
        assertEquals(2, record.getMapInfo().size());
        RecordDetailsActivity details = Robolectric.buildActivity(RecordDetailsActivity.class, next).setup().get();
        ListView list = details.findViewById(R.id.lv_listView);
        View row = list.getAdapter().getView(0, null, list);
        // The details screen shows company rows in the second layout with legal person, status,
        // industry, capital and found date.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_linearLayout2).getVisibility());
        assertEquals("深圳市星辰科技有限公司", text(row, R.id.tv_title2));
        assertEquals("13900000001", text(row, R.id.tv_phone2));
        assertEquals("张伟", text(row, R.id.tv_fddbr));
        assertEquals("存续", text(row, R.id.tv_openStatus));
        assertEquals("电子电器", text(row, R.id.tv_industry));
        assertEquals("500万元", text(row, R.id.tv_zczb));
        assertEquals("2015-03-12", text(row, R.id.tv_clsj));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedInElsewhereOnCityListOffersLogin() throws Exception {
        // Logging in again replaces the server session; restoring the old id makes the city-list
        // request answer with the other-device login dialog.
        String ended = AppDataCache.getInstance().getSessionId();
        TestBackend.login();
        AppDataCache.getInstance().putString("session_id", ended);
        IndustrialCustomersActivity a = Robolectric.setupActivity(IndustrialCustomersActivity.class);
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static SearchResultActivity results(Intent intent) {
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        TextView count = a.findViewById(R.id.tv_count);
        // The count text starts as the searching placeholder and changes once the backend answers.
        TestBackend.waitFor(() -> !count.getText().toString().equals("正在搜索…"));
        return a;
    }

    private static boolean click(View view, String text) {
        // Depth-first: the first view whose text matches exactly is clicked and the search stops.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // If a match's performClick returns false, the search goes on through later siblings;
            // false overall means no click was accepted.
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
