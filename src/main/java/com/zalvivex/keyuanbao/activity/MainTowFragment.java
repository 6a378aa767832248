/*
 * A tool grid fragment sends each tapped entry to one of three kinds of action: starting an in-app
 * screen, opening a bottom dialog that launches an external app, or checking a permission before
 * opening a screen. onCreateView inflates the layout, registers visibleReceiver on the host
 * activity and makes this fragment the click listener of every entry, and onClick dispatches on
 * the view id. The permission checks share boolean flags stored in Hawk under permission-group
 * keys. A denial sets the flag, and later taps made while the permission is still missing show a
 * guide dialog instead of asking again. onDestroy unregisters the receiver from the same activity.
 */
package com.zalvivex.keyuanbao.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.orhanobut.hawk.Hawk;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseWorkerFragment;
import com.zalvivex.keyuanbao.custom.PermissionHelper;
import com.zalvivex.keyuanbao.custom.TipDialog;
import com.zalvivex.keyuanbao.utils.PermissionUtils;
import com.zalvivex.keyuanbao.widget.BottomDialog_friend;
import com.zalvivex.keyuanbao.widget.BottomDialog_friend2;
import com.zalvivex.keyuanbao.widget.BottomDialog_friend3;
import com.zalvivex.keyuanbao.widget.BottomDialog_friend4;

import java.util.List;

public class MainTowFragment extends BaseWorkerFragment implements View.OnClickListener {

    /**
     * Each dialog field holds the most recently created dialog of its kind so its listener can
     * dismiss it. The listener reads the field only when a dialog item is clicked, after the
     * assignment has finished, so it always sees the dialog that was just shown. A new dialog
     * replaces the field on every tap.
     */
    BottomDialog_friend  bottomDialog_friend;
    BottomDialog_friend2  bottomDialog_friend2;
    BottomDialog_friend3  bottomDialog_friend3;
    BottomDialog_friend4  bottomDialog_friend4;

    /**
     * Root of the inflated layout, kept so the receiver and the permission callbacks can find
     * d_fanhui and ll_permission_location after onCreateView returns. It is null until
     * onCreateView runs.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (AppDataCache.getInstance().getInt("check_android")!=0){
            if (AppDataCache.getInstance().getInt("check_android")==1) {

            }
        }

        // With a null parent, the root element's layout attributes are not resolved against
        // container. The fragment manager attaches the returned view itself.
        view = (inflater.inflate(R.layout.fragment_maintwo, null));
        // The action string must match the one checked in visibleReceiver. Registration happens on
        // the activity, so onDestroy must unregister from the same activity.
        IntentFilter intentFilter = new IntentFilter("VISIBLE");
        // The view is assigned before registration, so a broadcast delivered right away still
        // finds a non-null view in visibleReceiver.
        getActivity().registerReceiver(visibleReceiver, intentFilter);

        // Every id registered here is handled by onClick below. An id added here without a
        // matching case falls through to the default branch and does nothing.
        view.findViewById(R.id.ll_dtky).setOnClickListener(this);
        view.findViewById(R.id.ll_gsky).setOnClickListener(this);
        view.findViewById(R.id.ll_fjky).setOnClickListener(this);
        view.findViewById(R.id.ll_alsl).setOnClickListener(this);
        view.findViewById(R.id.ll_khxs).setOnClickListener(this);
        view.findViewById(R.id.ll_sjdr).setOnClickListener(this);
        view.findViewById(R.id.ll_dxqf).setOnClickListener(this);
        view.findViewById(R.id.ll_zlwj).setOnClickListener(this);
        view.findViewById(R.id.ll_crm).setOnClickListener(this);
        view.findViewById(R.id.ll_wzyingliu).setOnClickListener(this);
        view.findViewById(R.id.ll_wdmp).setOnClickListener(this);
        view.findViewById(R.id.ll_dspbf).setOnClickListener(this);
        view.findViewById(R.id.ll_spqsy).setOnClickListener(this);
        view.findViewById(R.id.ll_spsc2).setOnClickListener(this);
        view.findViewById(R.id.ll_hbscq).setOnClickListener(this);
        view.findViewById(R.id.ll_tpsc).setOnClickListener(this);
        view.findViewById(R.id.ll_qwky).setOnClickListener(this);
        view.findViewById(R.id.d_fanhui).setOnClickListener(this);
        view.findViewById(R.id.ll_pljwx).setOnClickListener(this);
        view.findViewById(R.id.ll_pljdy).setOnClickListener(this);
        view.findViewById(R.id.ll_pljks).setOnClickListener(this);
        view.findViewById(R.id.ll_plxhs).setOnClickListener(this);
        view.findViewById(R.id.ll_scdm).setOnClickListener(this);
        view.findViewById(R.id.ll_md5).setOnClickListener(this);
        view.findViewById(R.id.ll_spyas).setOnClickListener(this);
        view.findViewById(R.id.ll_wak).setOnClickListener(this);
        view.findViewById(R.id.ll_moment).setOnClickListener(this);
        view.findViewById(R.id.ll_cyhs).setOnClickListener(this);
        view.findViewById(R.id.ll_syxj).setOnClickListener(this);
        view.findViewById(R.id.ll_spzwa).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppDataCache.getInstance().getInt("check_android")!=0){
            if (AppDataCache.getInstance().getInt("check_android")==1) {

            }
        }
    }

    /**
     * Returns true when at least one activity on the device resolves the intent. It returns false
     * for a null context, such as when the fragment is detached and getActivity returns null, or
     * for a null intent. Callers then show a toast instead of calling startActivity. MATCH_ALL
     * asks the package manager not to filter the result list, so any matching activity counts.
     */
    private boolean hasPackage(Context context, Intent intent) {

        if (context == null || intent == null) {

            return false;

        }

        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);

        return activities.size() > 0;

    }

    /**
     * Dispatches on the clicked view's id. Switching on R.id values needs them to be compile-time
     * constants.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_pljwx:
                // The dialog passes the id of the item that was tapped. The dialog is dismissed
                // for every item, but only tv_jhy goes on to launch the external app.
                bottomDialog_friend = new BottomDialog_friend(getActivity(), new BottomDialog_friend.ClickListener() {
                    @Override
                    public void onClick(int type) {
                        bottomDialog_friend.dismiss();
                        if (type == R.id.tv_jhy) {
                            try {
                                // Launches a fixed package and activity as a launcher entry.
                                // NEW_TASK opens it in its own task. This branch does not check
                                // with hasPackage first; if the component is absent, startActivity
                                // throws ActivityNotFoundException, which is caught to show the
                                // install toast.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                showToast("检查到您手机没有安装微信，请安装后使用该功能");
                            }
                        }
                    }
                });
                bottomDialog_friend.show();
                break;
            case R.id.ll_pljdy:
                bottomDialog_friend2 = new BottomDialog_friend2(getActivity(), new BottomDialog_friend2.ClickListener() {
                    @Override
                    public void onClick(int type) {
                        bottomDialog_friend2.dismiss();
                        if (type == R.id.tv_jhy) {
                            // The intent carries only a data URI and is resolved by its scheme.
                            // hasPackage runs first so that startActivity is never called when no
                            // activity resolves it.
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("snssdk1128://"));
                            if (hasPackage(getActivity(), intent)) {
                                startActivity(intent);
                            } else {
                                showToast("请先安装抖音");
                            }
                        }
                    }
                });
                bottomDialog_friend2.show();
                break;
            case R.id.ll_pljks:
                bottomDialog_friend3 = new BottomDialog_friend3(getActivity(), new BottomDialog_friend3.ClickListener() {
                    @Override
                    public void onClick(int type) {
                        bottomDialog_friend3.dismiss();
                        if (type == R.id.tv_jhy) {
                            Intent intent = new Intent();
                            // Same resolve-then-launch pattern as the previous case, with a
                            // different URI scheme and toast.
                            intent.setData(Uri.parse("kwai://profile"));
                            if (hasPackage(getActivity(), intent)) {
                                startActivity(intent);
                            } else {
                                showToast("请先安装快手");
                            }
                        }
                    }
                });
                bottomDialog_friend3.show();
                break;
            case R.id.ll_plxhs:
                bottomDialog_friend4 = new BottomDialog_friend4(getActivity(), new BottomDialog_friend4.ClickListener() {
                    @Override
                    public void onClick(int type) {
                        bottomDialog_friend4.dismiss();
                        if (type == R.id.tv_jhy) {
                            Intent intent = new Intent();
                            // Same resolve-then-launch pattern, with a URI that includes a path,
                            // so resolution depends on the target app's filter for that URI.
                            intent.setData(Uri.parse("xhsdiscover://home"));
                            if (hasPackage(getActivity(), intent)) {
                                startActivity(intent);
                            } else {
                                showToast("请先安装小红书APP");
                            }
                        }
                    }
                });
                bottomDialog_friend4.show();
                break;
            case R.id.ll_alsl:
                // The "SL" extra is the only difference from ll_gsky, which starts the same
                // activity without any extra.
                startActivity(new Intent(getActivity(), IndustrialCustomersActivity.class).putExtra("SL","SL"));
                break;
            case R.id.d_fanhui:
                // The back entry does not finish the activity here. It broadcasts the FINISH
                // action and leaves closing to whichever receiver listens for it.
                getActivity().sendBroadcast(new Intent("FINISH"));
                break;
            case R.id.ll_moment:
                startActivity(new Intent(getActivity(), MomentActivity.class));
                break;
            case R.id.ll_crm:
                startActivity(new Intent(getActivity(), CustomCRMActivity.class));
                break;
            case R.id.ll_spyas:
                startActivity(new Intent(getActivity(), VideoCompressActivity.class));
                break;
            case R.id.ll_md5:
                // On API 30 and above, without all-files access, a tip dialog is shown instead of
                // the screen. Because the SDK check comes first, isExternalStorageManager, an API
                // 30 call, is never reached on older devices. Below API 30 this case opens
                // MD5Activity without any storage check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    TipDialog tipDialog = new TipDialog(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.dialog_btn_sure) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                // The "package:" URI scopes the system settings screen to this
                                // app. Request code 1111 is shared by all three all-files gates.
                                // Only the confirm button acts; the user must tap the entry again
                                // after granting.
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                startActivityForResult(intent, 1111);
                            }
                        }
                    });
                    tipDialog.setMessage("    \n此功能需要开启文件访问权限");
                    tipDialog.setBtnSure("确定");
                    tipDialog.setBtnCancel("取消");
                    tipDialog.show();
                } else {
                    startActivity(new Intent(getActivity(), MD5Activity.class));
                }
                break;
            case R.id.ll_cyhs:
                startActivity(new Intent(getActivity(), WordsArtActivity.class));
                break;
            case R.id.ll_dspbf:
                startActivity(new Intent(getActivity(), ShortVideoCrazeActivity.class));
                break;
            case R.id.ll_dxqf:
                startActivity(new Intent(getActivity(), GroupMessageActivity.class));
                break;
            case R.id.ll_gsky:
                startActivity(new Intent(getActivity(), IndustrialCustomersActivity.class));
                break;
            case R.id.ll_fjky:
                // The Hawk flag is set after an earlier denial. When it is set and the permission
                // is still not granted, a guide dialog is shown instead of requesting again.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && Hawk.get(Manifest.permission_group.LOCATION, false)) {
                    // Guide dialog for the location group, shown because a denial was already
                    // recorded and coarse location is still not granted.
                    PermissionHelper.showCameraPermissionDialog(getActivity(), "位置");
                } else {
                    // Activity.checkSelfPermission exists only from API 23, hence the version
                    // guard. The ll_permission_location banner appears only while coarse location
                    // is missing, so it accompanies the system prompt.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            view.findViewById(R.id.ll_permission_location).setVisibility(View.VISIBLE);
                        }
                    }
                    // Requests coarse and fine location together. Both callbacks hide the banner.
                    // onDenied records the denial under the shared LOCATION key, which moves the
                    // next tap to the guide dialog while the permission is still missing.
                    PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            startActivity(new Intent(getActivity(), NearTheSourceActivity.class));
                            view.findViewById(R.id.ll_permission_location).setVisibility(View.GONE);
                        }

                        @Override
                        public void onDenied() {
                            view.findViewById(R.id.ll_permission_location).setVisibility(View.GONE);
                            Hawk.put(Manifest.permission_group.LOCATION, true);
                        }
                    })
                            .request();
                }
                break;
            case R.id.ll_khxs:
                startActivity(new Intent(getActivity(), CluesActivity.class));
                break;
            case R.id.ll_dtky:
                // Unlike ll_fjky and ll_qwky, this case shows the guide dialog only when both
                // coarse and fine are missing and the flag is set. For example, with fine granted,
                // coarse denied and the flag true, the condition is false, so the request path
                // runs and the banner appears.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && Hawk.get(Manifest.permission_group.LOCATION, false)) {
                    PermissionHelper.showCameraPermissionDialog(getActivity(), "位置");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            view.findViewById(R.id.ll_permission_location).setVisibility(View.VISIBLE);
                        }
                    }
                    PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            startActivity(new Intent(getActivity(), MapSourceActivity.class));
                            view.findViewById(R.id.ll_permission_location).setVisibility(View.GONE);
                        }

                        @Override
                        public void onDenied() {
                            // This writes the same LOCATION key as the other two location cases. A
                            // denial here therefore also sends later ll_fjky and ll_qwky taps to
                            // the guide dialog.
                            Hawk.put(Manifest.permission_group.LOCATION, true);
                            view.findViewById(R.id.ll_permission_location).setVisibility(View.GONE);
                        }
                    })
                            .request();
                }
                break;
            case R.id.ll_sjdr:
                startActivity(new Intent(getActivity(), DataImportActivity.class));
                break;
            case R.id.ll_zlwj:
                startActivity(new Intent(getActivity(), DataBankActivity.class));
                break;
            case R.id.ll_wzyingliu:
                startActivity(new Intent(getActivity(), ArticleActivity.class));
                break;
            case R.id.ll_wdmp:
                startActivity(new Intent(getActivity(), MyCardActivity.class));
                break;
            case R.id.ll_spqsy:
                startActivity(new Intent(getActivity(), LinksExtractorActivity.class));
                break;
            case R.id.ll_hbscq:
                startActivity(new Intent(getActivity(), PosterActivity.class));
                break;
            case R.id.ll_spzwa:
                // Same all-files access gate as ll_md5, but it leads to LinkCopyActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    TipDialog tipDialog = new TipDialog(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.dialog_btn_sure) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                startActivityForResult(intent, 1111);
                            }
                        }
                    });
                    tipDialog.setMessage("    \n此功能需要开启文件访问权限");
                    tipDialog.setBtnSure("确定");
                    tipDialog.setBtnCancel("取消");
                    tipDialog.show();
                } else {
                    // Reached directly below API 30, or on API 30 and above once all-files access
                    // is granted.
                    startActivity(new Intent(getActivity(), LinkCopyActivity.class));
                }
                break;

            case R.id.ll_spsc2:
                startActivity(new Intent(getActivity(), VideoMaterialActivity.class));
                break;
            case R.id.ll_tpsc:
                // Opens the picture material screen without any permission check.
                startActivity(new Intent(getActivity(), PictureMaterialActivity.class));

                break;
            case R.id.ll_wak:
                startActivity(new Intent(getActivity(), CopyCardActivity.class));
                break;
            case R.id.ll_syxj:
                // This case checks in layers: first the same all-files gate as ll_md5, then the
                // runtime storage and camera permissions. Below API 30 only the runtime layer
                // applies.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    TipDialog tipDialog = new TipDialog(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.dialog_btn_sure) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                startActivityForResult(intent, 1111);
                            }
                        }
                    });
                    tipDialog.setMessage("    \n此功能需要开启文件访问权限");
                    tipDialog.setBtnSure("确定");
                    tipDialog.setBtnCancel("取消");
                    tipDialog.show();
                } else {
                    // Storage is checked before camera, so at most one guide dialog appears per
                    // tap. For example, with storage and camera both missing and both flags set,
                    // only the storage dialog is shown.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && Hawk.get(Manifest.permission_group.STORAGE, false)) {
                        PermissionHelper.showCameraPermissionDialog(getActivity(), "手机存储");
                    } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            && Hawk.get(Manifest.permission_group.CAMERA, false)) {
                        PermissionHelper.showCameraPermissionDialog(getActivity(), "相机");
                    } else {
                        // Asks for read storage, write storage and camera in one request.
                        // CameraActivity opens only from onGranted.
                        PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                startActivity(new Intent(getActivity(), CameraActivity.class));
                            }

                            @Override
                            public void onDenied() {
                                // Both flags are set on any denial, whichever permission was
                                // refused. On the next tap, if storage was later granted but
                                // camera is still missing, the camera branch shows its dialog.
                                Hawk.put(Manifest.permission_group.STORAGE, true);
                                Hawk.put(Manifest.permission_group.CAMERA, true);
                            }
                        })
                                .request();
                    }
                }
                break;
            case R.id.ll_qwky:
                // Same location check as ll_fjky: only coarse location and the shared flag are
                // tested, and a grant leads to ChatGptActivity.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && Hawk.get(Manifest.permission_group.LOCATION, false)) {
                    PermissionHelper.showCameraPermissionDialog(getActivity(), "位置");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            view.findViewById(R.id.ll_permission_location).setVisibility(View.VISIBLE);
                        }
                    }
                    PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            startActivity(new Intent(getActivity(), ChatGptActivity.class));
                            view.findViewById(R.id.ll_permission_location).setVisibility(View.GONE);
                        }

                        @Override
                        public void onDenied() {
                            view.findViewById(R.id.ll_permission_location).setVisibility(View.GONE);
                            Hawk.put(Manifest.permission_group.LOCATION, true);
                        }
                    })
                            .request();
                }
                break;

            case R.id.ll_scdm:
                startActivity(new Intent(getActivity(), BulletChatActivity.class));
                break;
            // Ids registered in onCreateView without a case, such as ll_wzyingliu's neighbours
            // that already have cases, would land here. Unhandled clicks are ignored.
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered
        // on that context. This call must stay paired with the registerReceiver call in
        // onCreateView on the same activity.
        getActivity().unregisterReceiver(visibleReceiver);
    }

    // Hides the back button when a "VISIBLE" broadcast arrives
    private BroadcastReceiver visibleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the VISIBLE action, so this comparison holds for every
            // broadcast delivered through this registration.
            if (intent.getAction().equals("VISIBLE")) {
                // Hides the back entry. No code in this class sets it back to VISIBLE, so it stays
                // hidden until the view is inflated again.
                view.findViewById(R.id.d_fanhui).setVisibility(View.GONE);
            }
        }

    };

}
