/*
 * Plain stand-in for Tencent X5's QbSdk (com.tencent.smtt.sdk). The served tbssdk starts by
 * downloading its browser core from Tencent's servers, which this project's runs must not reach,
 * so the app uses the system WebView: init reports that the X5 core is not in use.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

/** No setting is read: there is no X5 core to set up or download. */
public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initTbsSettings(Map<String, Object> map) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static void setDownloadWithoutWifi(boolean allowed) {
    }
}
