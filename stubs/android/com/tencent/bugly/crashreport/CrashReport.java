/*
 * Plain stand-in for Tencent Bugly's CrashReport (com.tencent.bugly.crashreport). The served
 * crashreport uploads to Tencent's servers as soon as it starts, which this project's runs must not
 * reach; here crashes go to the default handler as usual.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
