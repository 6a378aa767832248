package com.zalvivex.keyuanbao.activity;

import static org.junit.Assert.assertEquals;

import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.TestBackend;
import com.zalvivex.keyuanbao.base.AppDataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void becomeMemberPaysThroughAlipay() throws Exception {
        TestBackend.becomeMember();
        assertEquals("1", AppDataCache.getInstance().getString("is_vip"));
        assertEquals(1, TestBackend.post(Config.GetAppUser).getJSONObject("data").getInt("is_vip"));
    }
}
