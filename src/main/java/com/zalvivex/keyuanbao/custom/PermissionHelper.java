/*
 * Shows a TipDialog saying which permission is needed. Its confirm button opens the system's
 * app-details settings page for this package.
 */
package com.zalvivex.keyuanbao.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.zalvivex.keyuanbao.R;

/** Explains a permission that was refused and offers to open the app's settings page. */
public class PermissionHelper {

    /**
     * The what text fills the message, so the method works for any permission. For example, "相机"
     * gives "需要相机权限才能使用此功能，请在设置中开启".
     */
    public static void showCameraPermissionDialog(final Context context, String what) {
        TipDialog dialog = new TipDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives clicks from both buttons. Only the confirm id opens
                // settings; cancel just closes the dialog.
                if (v.getId() == R.id.dialog_btn_sure) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    // The new-task flag lets this start from a context that is not an activity,
                    // such as the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        dialog.setTitle("权限申请");
        dialog.setMessage("需要" + what + "权限才能使用此功能，请在设置中开启");
        dialog.setBtnSure("去设置");
        dialog.setBtnCancel("取消");
        dialog.show();
    }
}
