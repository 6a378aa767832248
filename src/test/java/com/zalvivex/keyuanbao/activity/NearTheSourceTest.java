/*
 * Robolectric tests that drive the nearby-places collection screen against the local test backend.
 * setUp starts the backend, logs in, grants location permissions and plants a last-known GPS
 * position, so each test opens the activity and first waits for the address the backend returns
 * for that position. Tests then act through clicks, raw touch events on the map and dialogs,
 * polling with until so the main looper keeps moving in 100 ms steps. A finished collection is
 * checked by taking the run id from the started details intent and loading that run's rows from
 * the local database.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.dao.MapDataDaoUtil;
import com.zalvivex.keyuanbao.dao.MapInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NearTheSourceTest {
    private Application app;
    /**
     * Kept so a test can turn providers off before it creates the activity, as the
     * location-failure test does.
     */
    private ShadowLocationManager location;

    @Before
    public void setUp() throws Exception {
        // The backend starts and the login runs before any activity exists, so the first screen
        // already sees a session.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.login();
        // Both location permissions are granted before any activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This position is what open's wait depends on: the address it waits for is the backend's
        // answer for these coordinates.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Each poll first idles the main looper for 100 ms of simulated time, so delayed posts and
     * backend callbacks reach the views between checks; the timeout belongs to
     * TestBackend.waitFor.
     */
    private static void until(BooleanSupplier condition) {
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * setupActivity takes the screen through create, start and resume; the method returns only
     * once the address view shows the geocoded address for the planted position.
     */
    private NearTheSourceActivity open() {
        NearTheSourceActivity a = Robolectric.setupActivity(NearTheSourceActivity.class);
        TextView address = a.findViewById(R.id.tv_address);
        until(() -> address.getText().toString().equals("黄龙路1号"));
        return a;
    }

    /**
     * getNextStartedActivity consumes the started intent, so a later call to this helper waits for
     * a new start rather than matching this one again.
     */
    private static Intent collect(Activity a, String keyword) {
        ((EditText) a.findViewById(R.id.et_edittext)).setText(keyword);
        a.findViewById(R.id.tv_ljcj).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Drags the map down by 200 px and waits for the given address, or for a second when it is null. */
    private static void drag(Activity a, String address) {
        View map = a.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        // Down at y=100 and up at y=300 with the same x and timestamp give the map a 200 px
        // downward move and no MOVE events in between.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        TextView shown = a.findViewById(R.id.tv_address);
        // When address is null the condition becomes a pure wall-clock wait of about one second,
        // with the looper still idling, so any late callback has time to change the view.
        long end = System.currentTimeMillis() + 1000;
        until(() -> address == null ? System.currentTimeMillis() > end : shown.getText().toString().equals(address));
    }

    private List<MapInfoEntity> rowsOf(Intent details) {
        // A missing "id" extra reads as 0, so the target class is asserted first to fail clearly
        // when something other than the details screen was started.
        assertEquals(RecordDetailsActivity.class.getName(), details.getComponent().getClassName());
        return new MapDataDaoUtil(app).queryMapDataEntityById(details.getLongExtra("id", 0)).getMapInfo();
    }

    @Test
    public void collectsPlacesWithPhoneWithinChosenRadiusPageByPage() {
        NearTheSourceActivity a = open();
        // The district is cached by the location step that open already waited on.
        assertEquals("西湖区", AppDataCache.getInstance().getString("district"));
        // Tapping collect with an empty keyword gives the enter-a-keyword toast and starts
        // nothing.
        a.findViewById(R.id.tv_ljcj).performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.rl_scope).performClick();
        // Item 1 of the scope list is the 2 km radius, as the label check confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("附近 2 公里", ((TextView) a.findViewById(R.id.tv_near)).getText().toString());

        Intent details = collect(a, "超市");
        List<MapInfoEntity> rows = rowsOf(details);
        // Two rows come back, and the first has phone ...0002 and the second ...0001, so the saved
        // order is not sorted by phone.
        assertEquals(2, rows.size());
        assertEquals("物美超市(教工路店)", rows.get(0).getStoreName());
        assertEquals("13900000002", rows.get(0).getPhone());
        assertEquals("13900000001", rows.get(1).getPhone());
        assertEquals("浙江省杭州市西湖区文三路259号", rows.get(1).getAddress());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "update_db_data".equals(i.getAction())));
        // The same screen can collect again; a keyword the backend has no places for saves a run
        // with no rows.
        assertTrue(rowsOf(collect(a, "咖啡")).isEmpty());
    }

    @Test
    public void dragAddressSearchAndStopMoveAndSaveTheRun() {
        NearTheSourceActivity a = open();
        // The drag moves the centre, so the address changes from the start value before the search
        // picker is opened.
        drag(a, "教工路88号");
        TextView address = a.findViewById(R.id.tv_address);

        a.findViewById(R.id.ll_address).performClick();
        // The address row opens the place search and hands it the city code of the current area.
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals("0571", search.getStringExtra("cityCode"));
        PoiSearchActivity picker = Robolectric.buildActivity(PoiSearchActivity.class, search).setup().get();
        ((EditText) picker.findViewById(R.id.et_keyword)).setText("外婆家");
        picker.findViewById(R.id.tv_search).performClick();
        ListView list = picker.findViewById(R.id.lv_listView);
        until(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("330102", picked.getStringExtra("AdCode"));
        // Robolectric does not carry results between activities, so the picker's result intent is
        // delivered back to the collection screen by hand.
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, picked);
        until(() -> address.getText().toString().equals("湖滨路3号"));

        ((EditText) a.findViewById(R.id.et_edittext)).setText("餐厅");
        a.findViewById(R.id.tv_ljcj).performClick();
        // The first tap shows a toast that begins with the found store's name and does not yet
        // open the details.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("外婆家餐厅"));
        a.findViewById(R.id.tv_ljcj).performClick();
        // The fully qualified name picks the app's own dialog class, not android.app.AlertDialog
        // imported above; confirming it saves the run and opens its details.
        until(() -> ShadowDialog.getLatestDialog() instanceof com.zalvivex.keyuanbao.custom.AlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        List<MapInfoEntity> rows = rowsOf(shadowOf(a).getNextStartedActivity());
        assertEquals(1, rows.size());
        assertEquals("外婆家餐厅(湖滨店)", rows.get(0).getStoreName());
    }

    @Test
    public void emptyFirstPageSavesAnEmptyRun() {
        NearTheSourceActivity a = open();
        assertTrue(rowsOf(collect(a, "咖啡")).isEmpty());
        // After an empty first page the collect button's label changes to the re-collect text.
        assertEquals("重新采集", ((TextView) a.findViewById(R.id.tv_ljcj)).getText().toString());
        // Dragging must still geocode and update the address after that empty run.
        drag(a, "教工路88号");
    }

    @Test
    public void failedReverseGeocodeKeepsTheAddress() {
        NearTheSourceActivity a = open();
        // With the backend offline the drag waits the full second, since no address can be
        // matched.
        TestBackend.offline();
        drag(a, null);
        assertEquals("黄龙路1号", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void locationFailureLeavesAddressAndRegionEmpty() {
        // Both providers are off before the activity is created, so no position is ever delivered.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        NearTheSourceActivity a = Robolectric.setupActivity(NearTheSourceActivity.class);
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        assertEquals("", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("", AppDataCache.getInstance().getString("province"));
        // The map camera still has a non-zero latitude even though no position arrived.
        assertTrue(((MapView) a.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude != 0);
    }
}
