/*
 * Opens MainActivity, taps the fifth tab and keeps its MainFiveFragment, then checks the market
 * list against posts held by the backend. The tests cover type tabs and keyword search, refresh
 * and load-more paging, the firm grid, picture preview, and the screens opened by buttons, plus
 * behavior when offline or without a session. Each test starts its own backend, and all but the
 * last log in. open must run first, because shown, typeLabel and settleState read the fragment and
 * shadow it stores. Posts are read from mDataList1 as "id:type" strings, so both order and type
 * are compared in one string.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cc.shinichi.library.view.ImagePreviewActivity;

/** The market tab (MainFiveFragment) through MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest {
    /**
     * Shadow of the MainActivity that open started; it queues every activity the tab launches.
     */
    private ShadowActivity shadow;
    /**
     * Fragment found by open; it stays null if no MainFiveFragment is attached after the tab tap.
     */
    private MainFiveFragment tab;

    private void open() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadow = shadowOf(activity);
        activity.findViewById(R.id.ll_tab_five).performClick();
        // Scans all attached fragments, and a later match replaces an earlier one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFiveFragment) {
                tab = (MainFiveFragment) f;
            }
        }
    }

    /** Idles until the condition holds, then drops the screens started so far. */
    private void settle(BooleanSupplier condition) {
        TestBackend.waitFor(condition);
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // queue.
        while (shadow.getNextStartedActivity() != null) {
            // each check sees only what its own tap opened
        }
    }

    /** The posts the list shows, as "id:type". */
    private List<String> shown() {
        List<String> ids = new ArrayList<>();
        for (MainFiveFragment.Entity1 e : tab.mDataList1) {
            // For example the post with popularize id 3 and type 1 becomes "3:1".
            ids.add(e.getPopularize_id() + ":" + e.getType());
        }
        return ids;
    }

    private void waitShown(String expected) {
        // Compares the list's toString form, so "[3:1, 1:1]" requires exactly these posts in this
        // order.
        TestBackend.waitFor(() -> shown().toString().equals(expected));
    }

    private String typeLabel(ListView list) {
        // Builds row 0 with no recycled view, so the label is read as the adapter renders it.
        return ((TextView) tab.myAdapter1.getView(0, null, list).findViewById(R.id.tv_type)).getText().toString();
    }

    private void addPost(String type, String content, String image) throws Exception {
        // Posts directly to the backend and expects result code "01" for success.
        assertEquals("01", TestBackend.post(Config.PopularizeAdd, "type", type, "firm_id", "1", "name", "刘先生",
                "phone", "13900000077", "content", content, "image", image).getString("resultCode"));
    }

    @Test
    public void tabsSwitchTheTypeAndSearchFiltersByKeyword() throws Exception {
        TestBackend.start();
        TestBackend.login();
        open();
        // The first tab lists the two seeded type-1 posts, newest id first.
        waitShown("[3:1, 1:1]");
        ListView list = tab.getView().findViewById(R.id.lv_listView);
        assertEquals("#供应市场", typeLabel(list));

        tab.getView().findViewById(R.id.tv_tab2).performClick();
        waitShown("[2:2]");
        assertEquals("#需求市场", typeLabel(list));
        tab.getView().findViewById(R.id.tv_tab1).performClick();
        waitShown("[3:1, 1:1]");

        EditText box = tab.getView().findViewById(R.id.et_edittext);
        box.setText("蔬菜");
        tab.getView().findViewById(R.id.tv_search).performClick();
        // The keyword stays in force across a tab switch: type 2 filtered by it is empty, and only
        // an empty search brings post 2 back.
        waitShown("[3:1]");
        tab.getView().findViewById(R.id.tv_tab2).performClick();
        waitShown("[]");
        box.setText("");
        tab.getView().findViewById(R.id.tv_search).performClick();
        waitShown("[2:2]");
    }

    @Test
    public void refreshShowsNewPostsAndLoadMoreAppendsTheNextPage() throws Exception {
        TestBackend.start();
        TestBackend.login();
        open();
        waitShown("[3:1, 1:1]");
        // The seeded posts take ids 1 to 3, so these eleven type-1 posts get ids 4 to 14 and the
        // type-2 post gets 15.
        for (int i = 0; i < 11; i++) {
            addPost("1", "供应第" + i + "批", "x.png");
        }
        addPost("2", "求购", "x.png");
        // autoRefresh returns true when a refresh starts; the 2-second idle lets its animation
        // reach the request.
        assertTrue(tab.refreshlayout2.autoRefresh());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first page holds ten type-1 posts, from id 14 down to 5, while post 15 is left out
        // as type 2.
        TestBackend.waitFor(() -> tab.mDataList1.size() == 10);
        assertEquals("14:1", shown().get(0));
        assertEquals("5:1", shown().get(9));

        assertTrue(tab.refreshlayout2.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The next page adds the remaining type-1 posts 4, 3 and 1, for 13 rows in all.
        TestBackend.waitFor(() -> tab.mDataList1.size() == 13);
        assertEquals("[4:1, 3:1, 1:1]", shown().subList(10, 13).toString());
    }

    @Test
    public void firmGridPicturesAndEntriesOpenTheirScreens() throws Exception {
        BackendServer server = TestBackend.start();
        TestBackend.login();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 8x8 PNG, stored under two names so the post carries two different picture URLs.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String a = server.storeFile("a.png", "image/png", png.toByteArray());
        String b = server.storeFile("b.png", "image/png", png.toByteArray());
        addPost("1", "带图的供应", a + "," + b);
        open();
        GridView grid = tab.getView().findViewById(R.id.gv_GridView);
        // Five firms in the grid and three supply posts: the two seeded ones plus the new one with
        // pictures.
        settle(() -> grid.getCount() == 5 && tab.mDataList1.size() == 3);
        assertEquals("服装纺织", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.tv_firm_name)).getText().toString());

        // Grid position 1 is the firm with id "2", whose name and id travel as extras.
        grid.performItemClick(null, 1, 0);
        Intent firm = shadow.getNextStartedActivity();
        assertEquals(MarketTypeActivity.class.getName(), firm.getComponent().getClassName());
        assertEquals("食品餐饮", firm.getStringExtra("Name"));
        assertEquals("2", firm.getStringExtra("firm_id"));

        ListView list = tab.getView().findViewById(R.id.lv_listView);
        // The second picture slot opens the preview at index 1 with both URLs in order.
        tab.myAdapter1.getView(0, null, list).findViewById(R.id.imageView2).performClick();
        Intent preview = shadow.getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(List.of(a, b), preview.getStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES));
        assertEquals(1, preview.getIntExtra(ImagePreviewActivity.EXTRA_INDEX, -1));
        // a slot past the last picture, and a recycled row showing a post without pictures, open nothing
        View row = tab.myAdapter1.getView(0, null, list);
        row.findViewById(R.id.imageView3).performClick();
        // Passing the row as convertView makes the adapter reuse it for post 1, which has no
        // pictures.
        tab.myAdapter1.getView(1, row, list).findViewById(R.id.imageView1).performClick();
        assertNull(shadow.getNextStartedActivity());

        tab.getView().findViewById(R.id.tv_right).performClick();
        assertEquals(MyReleaseActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        tab.getView().findViewById(R.id.ll_lxkf).performClick();
        assertEquals(PostBusinessActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedRequestEndsRefreshAndLoadMore() throws Exception {
        TestBackend.start();
        TestBackend.login();
        open();
        waitShown("[3:1, 1:1]");
        // Going offline before the refresh; the list must keep its two rows after both failed
        // requests.
        TestBackend.offline();
        assertTrue(tab.refreshlayout2.autoRefresh());
        settleState();
        assertTrue(tab.refreshlayout2.autoLoadMore());
        settleState();
        assertEquals("[3:1, 1:1]", shown().toString());
    }

    /**
     * After the first 2-second idle, the check keeps idling the looper in 500 ms steps until the
     * layout is back in the None state, since finishing a refresh or a load-more animates.
     */
    private void settleState() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return tab.refreshlayout2.getState() == RefreshState.None;
        });
    }

    @Test
    public void withoutSessionTheMarketTabLeadsToLogin() throws Exception {
        TestBackend.start();
        open();
        long start = System.currentTimeMillis();
        // Waiting 1.5 s of wall time lets the first load play out; settle then drops whatever it
        // started, so the next check only sees what the refresh opens.
        settle(() -> System.currentTimeMillis() - start > 1500);
        assertTrue(tab.refreshlayout2.autoRefresh());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestBackend.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The refresh without a session leads to login and adds no posts.
        assertTrue(tab.mDataList1.isEmpty());
    }
}
