/*
 * Stand-in for Huawei Scan Kit's ScanUtil (com.huawei.hms.hmsscankit), which no registry serves.
 * The camera scanner is a device: here it is a screen where the code is typed (ScanKitActivity).
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    /** Opens the scanner; its result comes back to the activity as extra "SCAN_RESULT" (an HmsScan). */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent(activity, ScanKitActivity.class), requestCode);
        return 0;
    }
}
