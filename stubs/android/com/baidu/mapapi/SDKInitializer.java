/* Stand-in for Baidu Map SDK's initializer (com.baidu.mapapi), which no registry serves: a plain one; no setting is read. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
