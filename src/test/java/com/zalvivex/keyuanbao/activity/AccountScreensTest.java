/*
 * Robolectric tests for the two account screens. The LetAccountActivity test checks only that the
 * title shows. The LiteAccountActivity tests click tv_confirm while filling one field at a time
 * and check that each toast names the next empty field, in the order name, phone, code. The
 * loading view appears only once all three fields are set. Getting a code also shows loading, and
 * the back button finishes the screen.
 */
package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.zalvivex.keyuanbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Test
    public void letAccountShowsItsScreen() {
        LetAccountActivity a = Robolectric.setupActivity(LetAccountActivity.class);
        assertTrue(a.findViewById(R.id.tv_title).isShown());
    }

    @Test
    public void liteAccountChecksFieldsInOrderThenLoads() {
        LiteAccountActivity a = Robolectric.setupActivity(LiteAccountActivity.class);
        View loading = a.findViewById(R.id.ll_loadingView);
        View confirm = a.findViewById(R.id.tv_confirm);
        confirm.performClick();
        assertToast("请输入名称");
        ((EditText) a.findViewById(R.id.et_name)).setText("张三");
        confirm.performClick();
        assertToast("请输入手机号");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13800000000");
        confirm.performClick();
        assertToast("请输入验证码");
        // Each failed check leaves loading hidden, so validation stops before any request.
        assertEquals(View.GONE, loading.getVisibility());
        ((EditText) a.findViewById(R.id.et_code)).setText("1234");
        confirm.performClick();
        // The reply is not awaited; the test only checks that loading began.
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void liteAccountGetCodeLoadsAndBackCloses() {
        ActivityController<LiteAccountActivity> c = Robolectric.buildActivity(LiteAccountActivity.class).setup();
        LiteAccountActivity a = c.get();
        a.findViewById(R.id.tv_getcode).performClick();
        // Only that the request started is checked; no reply is awaited.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_loadingView).getVisibility());
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    private static void assertToast(String text) {
        // Idling the main looper lets a toast posted by the click show before the latest toast
        // text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
