/*
 * Shows the entries of one saved record in a list and lets the user filter, check, delete and
 * export them. onCreate loads the record by the "id" extra and copies its entries into data. The
 * two filter toggles rebuild data from the record's full list, and MyAdapter shows a copy of data
 * that setPhotos refreshes after each change. The contacts exports mark checked entries as
 * exported, save them through MapInfoDaoUtil and write them to contacts on worker threads, while
 * the Excel export writes a file and fills a shared MapModel list before opening
 * ExcelDataActivity. Most actions first check the cached is_vip flag and, where needed, a runtime
 * permission.
 */
package com.zalvivex.keyuanbao.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mario.library.drawable.DouYinLoadingDrawable;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.orhanobut.hawk.Hawk;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.AlertDialog;
import com.zalvivex.keyuanbao.custom.DialogHelper;
import com.zalvivex.keyuanbao.custom.PermissionHelper;
import com.zalvivex.keyuanbao.custom.TipDialog;
import com.zalvivex.keyuanbao.dao.MapDataDaoUtil;
import com.zalvivex.keyuanbao.dao.MapDataEntity;
import com.zalvivex.keyuanbao.dao.MapInfoDaoUtil;
import com.zalvivex.keyuanbao.dao.MapInfoEntity;
import com.zalvivex.keyuanbao.model.MapModel;
import com.zalvivex.keyuanbao.utils.ContactsUtil;
import com.zalvivex.keyuanbao.utils.ExcelUtil;
import com.zalvivex.keyuanbao.utils.IntentDataConstants;
import com.zalvivex.keyuanbao.utils.MyJavaUtils;
import com.zalvivex.keyuanbao.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 记录详情页面
 */
public class RecordDetailsActivity extends BaseActivity implements View.OnClickListener {
    ListView lvListView;
    /**
     * Shows its own copy of the rows. After a change to data, setPhotos(data) must run so the
     * drawn rows and the click handlers, which index into data by position, see the same rows in
     * the same order.
     */
    MyAdapter adapter;
    MapInfoDaoUtil mapInfoDaoUtil;
    /**
     * The rows currently shown, after any filters. It holds the same entity objects as
     * mapDataEntity.getMapInfo(), so a check or export flag set through data is also seen in the
     * full list that the filters rebuild from.
     */
    ArrayList<MapInfoEntity> data;
    /**
     * Scratch list of the rows to write to contacts. It is refilled by each export and by the SMS
     * action, so the bulk exports hand their writer thread a copy.
     */
    ArrayList<MapInfoEntity> exportData;
    ArrayList<ArrayList<MapInfoEntity>> tempList;
    /**
     * The record loaded in onCreate, or null when no record matches the id extra. The filter
     * toggles stop early on null, and its type (2 or other) decides the Excel columns and the
     * fourth MapModel value.
     */
    MapDataEntity mapDataEntity;
    MapDataDaoUtil mapDataDaoUtil;
    ImageView iv_selectall;
    TextView tv_selectall;
    /**
     * Shows either the number of shown rows or the number of checked rows, depending on which
     * action wrote it last.
     */
    TextView tv_count;
    /**
     * Id of the record from the "id" intent extra, or 0 when the extra is absent. exportExcel uses
     * it to query the record's title again.
     */
    Long mapInfoId;
    /**
     * Overlay with the animated loading drawable. It is shown while exports run and hidden by
     * their timers, by the empty-selection paths and by every onResume.
     */
    RelativeLayout llLoadingView;
    /**
     * Toggle image for the not-yet-exported filter; its current drawable is compared with xq_g and
     * xq_kg to decide which image comes next.
     */
    ImageView ivExport;
    ImageView ivPhone;
    /**
     * phoneFilter is set to 1 by the iv_phone toggle and keeps only numbers starting with "1".
     * exportFilter is set to 1 by the iv_export toggle and keeps only entries not yet exported.
     * Each toggle rebuilds data from the full list and takes the other flag into account.
     */
    int phoneFilter = 0;
    int exportFilter = 0;
    /**
     * Number of batch passes finished in the current large contacts export. It is reset to 0
     * before the first pass and compared with the pass count to stop rescheduling.
     */
    int pagesDone = 0;
    /**
     * Set to true when a batch pass picks up a checked row. The small export path declares a local
     * variable of the same name instead.
     */
    boolean isCheck = false;
    int out_count = 0;

    /**
     * Builds the screen before any click can arrive. mHandler1 is bound here to the main thread's
     * looper, which the batch export relies on so its passes run on the UI thread. When no record
     * is found, data stays empty, the empty hint is shown and the count reads ( 0 ).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_details);

        llLoadingView = findViewById(R.id.ll_loadingView);
        ivExport = findViewById(R.id.iv_export);
        ivPhone = findViewById(R.id.iv_phone);

        exportData = new ArrayList<>();
        mHandler1 = new Handler();
        ImageView iv_shape_loading = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(drawable);
        // The loading animation starts here and keeps running; later code only changes the
        // overlay's visibility.
        drawable.start();

        tempList = new ArrayList<>();
        lvListView = findViewById(R.id.lv_listView);
        iv_selectall = findViewById(R.id.iv_selectall);
        tv_selectall = findViewById(R.id.tv_selectall);
        tv_count = findViewById(R.id.tv_count);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_right).setOnClickListener(this);
        findViewById(R.id.ll_selectall).setOnClickListener(this);
        findViewById(R.id.ll_export).setOnClickListener(this);
        findViewById(R.id.tv_sent_msg).setOnClickListener(this);
        findViewById(R.id.tv_export_form).setOnClickListener(this);
        findViewById(R.id.iv_export).setOnClickListener(this);
        findViewById(R.id.iv_phone).setOnClickListener(this);

        mapDataDaoUtil = new MapDataDaoUtil(this);
        mapInfoDaoUtil = new MapInfoDaoUtil(this);

        // A missing extra yields 0, which is passed to the query like any other id.
        mapInfoId = getIntent().getLongExtra("id", 0);
        mapDataEntity = mapDataDaoUtil.queryMapDataEntityById(mapInfoId);

        data = new ArrayList<>();
        if (mapDataEntity != null)
            data.addAll(mapDataEntity.getMapInfo());

        // The adapter copies the list, so later edits to data appear only after setPhotos.
        adapter = new MyAdapter(this, data);
        lvListView.setAdapter(adapter);
        if (data.size() == 0) {
            findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
        }
        tv_count.setText(" ( " + data.size() + " )");
    }

    /**
     * Runs on first show and on each return from another screen, such as ExcelDataActivity, which
     * is why the loading overlay that exportExcel leaves visible is hidden here. The SMS button is
     * shown for a check_android value of 0 and hidden for 1; any other value leaves it as the
     * layout or the last call set it.
     */
    @Override
    public void onResume() {
        super.onResume();
        llLoadingView.setVisibility(View.GONE);
        if (AppDataCache.getInstance().getInt("check_android") == 0) {
            findViewById(R.id.tv_sent_msg).setVisibility(View.VISIBLE);
        } else if (AppDataCache.getInstance().getInt("check_android") == 1) {
            findViewById(R.id.tv_sent_msg).setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches clicks on the screen's fixed views by id. The contacts export, form export and
     * SMS actions first check the cached is_vip string; a value of "0" shows an upgrade dialog and
     * returns before any permission request or data change.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_export://已导出
                // Without a record there is nothing to filter.
                if (mapDataEntity == null) break;
                // Flips the toggle image by comparing the current drawable's constant state with
                // those of xq_g and xq_kg. If it matches neither, the image stays, but the filter
                // below still flips.
                if (ivExport.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.xq_g).getConstantState())) {
                    ivExport.setImageResource(R.drawable.xq_kg);
                } else if (ivExport.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.xq_kg).getConstantState())) {
                    ivExport.setImageResource(R.drawable.xq_g);
                }
                // Turning the filter on rebuilds data from the record's full list rather than from
                // the current data, so the phone filter is applied again from its flag. For
                // example, with rows A (exported, phone 1…), B (not exported, phone 0…) and C (not
                // exported, phone 1…) and the phone filter on, only C remains.
                if (exportFilter != 1) {
                    exportFilter = 1;
                    data.clear();
                    for (int i = 0; i < mapDataEntity.getMapInfo().size(); i++) {
                        if (phoneFilter == 1) {//如果选择  低频
                            if (!mapDataEntity.getMapInfo().get(i).getIsExport() && mapDataEntity.getMapInfo().get(i).getPhone().startsWith("1")) {
                                data.add(mapDataEntity.getMapInfo().get(i));
                            }
                        } else {
                            if (!mapDataEntity.getMapInfo().get(i).getIsExport()) {
                                data.add(mapDataEntity.getMapInfo().get(i));
                            }
                        }
                    }
                    adapter.setPhotos(data);
                    tv_count.setText(" ( " + data.size() + " )");
                } else {
                    exportFilter = 0;
                    data.clear();
                    if (phoneFilter == 1) {
                        for (int i = 0; i < mapDataEntity.getMapInfo().size(); i++) {
                            if (mapDataEntity.getMapInfo().get(i).getPhone().startsWith("1")) {
                                data.add(mapDataEntity.getMapInfo().get(i));
                            }
                        }
                    } else {
                        data.addAll(mapDataEntity.getMapInfo());
                    }
                    adapter.setPhotos(data);
                    tv_count.setText(" ( " + data.size() + " )");
                }
                break;
            case R.id.iv_phone://低频
                if (mapDataEntity == null) break;
                // Same image swap as the export toggle, applied to ivPhone.
                if (ivPhone.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.xq_g).getConstantState())) {
                    ivPhone.setImageResource(R.drawable.xq_kg);
                } else if (ivPhone.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.xq_kg).getConstantState())) {
                    ivPhone.setImageResource(R.drawable.xq_g);
                }
                // Turning the phone filter on keeps rows whose phone starts with "1". When
                // exportFilter is 1, those rows must also be not yet exported. The count is
                // written once after the loop.
                if (phoneFilter != 1) {
                    phoneFilter = 1;
                    data.clear();
                    for (int i = 0; i < mapDataEntity.getMapInfo().size(); i++) {
                        if (exportFilter == 1) {//如果选择了 已导出
                            if (mapDataEntity.getMapInfo().get(i).getPhone().startsWith("1") && !mapDataEntity.getMapInfo().get(i).getIsExport()) {
                                data.add(mapDataEntity.getMapInfo().get(i));
                                adapter.setPhotos(data);
                            }
                        } else {
                            if (mapDataEntity.getMapInfo().get(i).getPhone() != null && mapDataEntity.getMapInfo().get(i).getPhone().startsWith("1")) {
                                data.add(mapDataEntity.getMapInfo().get(i));
                                adapter.setPhotos(data);
                            }
                        }
                    }
                    tv_count.setText(" ( " + data.size() + " )");
                } else {
                    // Turning it off keeps only the export filter's condition, or restores every
                    // row when that filter is off too.
                    phoneFilter = 0;
                    data.clear();
                    if (exportFilter == 0) {//如果 已导出 和 低频 都没有选择
                        data.addAll(mapDataEntity.getMapInfo());
                    } else {//如果之选择了 已导出
                        for (int i = 0; i < mapDataEntity.getMapInfo().size(); i++) {
                            if (!mapDataEntity.getMapInfo().get(i).getIsExport()) {
                                data.add(mapDataEntity.getMapInfo().get(i));
                            }
                        }
                    }
                    adapter.setPhotos(data);
                    tv_count.setText(" ( " + data.size() + " )");
                }
                break;
            // Exports the checked rows to contacts. The permission check has two steps. If
            // WRITE_CONTACTS is missing and the Hawk flag stored by an earlier onDenied is true, a
            // settings dialog is shown instead of asking again. Otherwise PermissionUtils requests
            // the contacts group, and onGranted does the work.
            case R.id.ll_export://导出
                if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                    DialogHelper.showOkDialog(this, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            startActivity(new Intent(RecordDetailsActivity.this, BuyMemberActivity.class));
                        }
                    });
                    return;
                }
                if (ContextCompat.checkSelfPermission(RecordDetailsActivity.this, Manifest.permission.WRITE_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.CONTACTS, false)) {
                    PermissionHelper.showCameraPermissionDialog(RecordDetailsActivity.this, "通讯录");
                    return;
                }
                PermissionUtils.permission(Manifest.permission_group.CONTACTS)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                try {
                                    // Batch mode is chosen by the size of data, not by the number
                                    // of checked rows. A list of 600 rows with 3 checked still
                                    // goes through the timed passes, while 400 checked rows in a
                                    // 400-row list are written in one pass.
                                    if (data.size() > 500) {//批量导入
                                        // Resets the cursor and pass counter, so a later export
                                        // starts again from index 0.
                                        tempList.clear();
                                        contactDataIndex = 0;
                                        dataCount = 0;
                                        pagesDone = 0;
                                        llLoadingView.setVisibility(View.VISIBLE);
                                        int checkedCount = 0;
                                        // Counts checked rows to size the batch run. For example,
                                        // 250 checked rows give part = 3 passes, the last of 50.
                                        for (int i = 0; i < data.size(); i++) {
                                            if (data.get(i).getIsCheck()) {
                                                checkedCount++;
                                            }
                                        }
                                        if (checkedCount > 0) {
                                            // Rounds up to whole passes of 100: 100 checked rows
                                            // give 1 pass and 101 give 2.
                                            int part = (checkedCount + 99) / 100;
                                            Log.v("pointsDataLimit", "共有：" + checkedCount + "条数据！分为：" + part + "批");
                                            // The first pass runs 100 ms later on the main thread
                                            // through mHandler1. The Runnable posts itself again,
                                            // so all passes share the local part and the fields
                                            // contactDataIndex and pagesDone.
                                            mHandler1.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //共有数据   点数量   然后把一页数据分批在放进列表中
                                                    exportData.clear();
                                                    Log.v("pointsDataLimit", "" + pagesDone);
                                                    // The cursor stores an index into data, so the
                                                    // passes assume that data keeps its order and length
                                                    // until the last one.
                                                    if (pagesDone < part) {
                                                        // Each pass walks data on from where the last one
                                                        // stopped (contactDataIndex) until it holds 100
                                                        // checked rows or data ends.
                                                        for (int i = contactDataIndex; i < data.size() && exportData.size() < 100; i++) {
                                                            Log.v("pointsDataLimit", "" + i);
                                                            if (data.get(i).getIsCheck()) {
                                                                // Moves the cursor past this row, so the next pass
                                                                // resumes right after the last checked row taken.
                                                                // For example, if the 100th checked row sits at
                                                                // index 340, the next pass starts at 341.
                                                                contactDataIndex = i + 1;
                                                                isCheck = true;
                                                                // Keeps only the text before the first "-" in the
                                                                // store name, so "Shop-Branch" becomes "Shop" and a
                                                                // name without "-" stays the same. This change and
                                                                // the exported flag are saved to the database before
                                                                // the contact is written.
                                                                data.get(i).setStoreName(data.get(i).getStoreName().split("-")[0]);
                                                                data.get(i).setExport(true);
                                                                exportData.add(data.get(i));
                                                                mapInfoDaoUtil.updateMapInfoEntity(data.get(i));
                                                                Log.v("pointsDataLimit", "" + pagesDone);
                                                            }
                                                        }
                                                        // Contacts are written off the main thread, from a
                                                        // copy of this pass's rows, as the next pass refills
                                                        // exportData. The UI does not wait for this thread
                                                        // and uses a timer below to hide the overlay.
                                                        ArrayList<MapInfoEntity> page = new ArrayList<>(exportData);
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ContactsUtil.Companion.batchAddContact(RecordDetailsActivity.this, page);
                                                            }
                                                        }).start();
                                                        // Counted after the writer thread starts, so part
                                                        // passes run in total and the else branch below runs
                                                        // on the next post.
                                                        pagesDone++;

                                                        // Schedules the next pass 200 ms later until pagesDone
                                                        // reaches part.
                                                        mHandler1.postDelayed(this, 200);
                                                    } else {
                                                        // Runs once, after the last pass. A Timer thread
                                                        // waits 1 s and then switches back to the UI thread,
                                                        // since views may only be touched there, to hide the
                                                        // overlay, show the toast and redraw the rows with
                                                        // their new exported badges.
                                                        TimerTask task = new TimerTask() {
                                                            @Override
                                                            public void run() {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {//更新UI
                                                                        llLoadingView.setVisibility(View.GONE);
                                                                        showToast2("成功导出通讯录");
                                                                        adapter.setPhotos(data);
                                                                    }
                                                                });
                                                            }
                                                        };
                                                        Timer timer = new Timer();
                                                        timer.schedule(task, 1 * 1000);
                                                    }
                                                }
                                            }, 100);
                                        } else {
                                            // With no checked rows no pass is posted, so the
                                            // overlay shown above is hidden again at once.
                                            llLoadingView.setVisibility(View.GONE);
                                            showToast2("请选择要导出的联系人");
                                        }
                                    } else {
                                        // Lists of 500 rows or fewer are scanned in one go on the
                                        // main thread. Each checked row is trimmed, flagged and
                                        // saved before it is added.
                                        llLoadingView.setVisibility(View.VISIBLE);
                                        tempList.clear();
                                        contactDataIndex = 0;
                                        dataCount = 0;
                                        boolean isCheck = false;
                                        exportData.clear();
                                        for (int i = 0; i < data.size(); i++) {
                                            if (data.get(i).getIsCheck()) {
                                                isCheck = true;
                                                Log.v("exportData", data.get(i).getStoreName());
                                                data.get(i).setStoreName(data.get(i).getStoreName().split("-")[0]);
                                                data.get(i).setExport(true);
                                                exportData.add(data.get(i));
                                                mapInfoDaoUtil.updateMapInfoEntity(data.get(i));
                                            }
                                        }
                                        // With nothing checked, the overlay is hidden, the toast is
                                        // shown and no contact thread or timer is started.
                                        if (!isCheck) {
                                            llLoadingView.setVisibility(View.GONE);
                                            showToast2("请选择要导出的联系人");
                                            return;
                                        }
                                        // The thread gets a copy, so a later export or SMS tap
                                        // that refills exportData does not change the rows being
                                        // written.
                                        ArrayList<MapInfoEntity> rows = new ArrayList<>(exportData);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ContactsUtil.Companion.batchAddContact(RecordDetailsActivity.this, rows);
                                            }
                                        }).start();
                                        // Hides the overlay 1 s later on the UI thread. The delay
                                        // is fixed and does not follow the writer thread's
                                        // progress.
                                        TimerTask task = new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //更新UI
                                                        llLoadingView.setVisibility(View.GONE);
                                                        showToast2("成功导出通讯录");
                                                        adapter.setPhotos(data);
                                                    }
                                                });
                                            }
                                        };
                                        Timer timer = new Timer();
                                        timer.schedule(task, 1 * 1000);
                                    }
                                } catch (Exception e) {
                                    // Exceptions are printed and not rethrown; the overlay then
                                    // stays as it was until the next onResume hides it.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDenied() {
                                // Remembers the denial in Hawk, so the next export tap while the
                                // permission is still missing shows the settings dialog instead of
                                // a new request.
                                Hawk.put(Manifest.permission_group.CONTACTS, true);
                            }
                        }).request();
                break;
            case R.id.ll_selectall:
                // The label decides the direction. Text containing "取消全选" unchecks all shown rows,
                // and any other text checks them. Only rows in data change, so rows hidden by a
                // filter keep their check state and, since exports read data only, are not
                // exported.
                if (tv_selectall.getText().toString().contains("取消全选")) {
                    tv_selectall.setText("全选  ");
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setCheck(false);
                    }
                    iv_selectall.setImageResource(R.drawable.xq_wxz_c);
                    // Here tv_count shows the checked count, while the filters and onCreate write
                    // the list size to the same view.
                    tv_count.setText(" ( " + 0 + " )");
                } else {
                    tv_selectall.setText("取消全选");
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setCheck(true);
                    }
                    iv_selectall.setImageResource(R.drawable.xq_xz_c);
                    tv_count.setText(" ( " + data.size() + " )");
                }
                adapter.setPhotos(data);
                break;
            case R.id.tv_export_form:
                if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                    DialogHelper.showOkDialog(this, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            startActivity(new Intent(RecordDetailsActivity.this, BuyMemberActivity.class));
                        }
                    });
                    return;
                }
                // Starts the Excel export only when READ_EXTERNAL_STORAGE is already granted.
                // Otherwise it asks for the permission with request code 1. Because
                // onRequestPermissionsResult only reports the result, the user must tap again
                // after granting it.
                if (ContextCompat.checkSelfPermission(RecordDetailsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    addPermissByPermissionList(RecordDetailsActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    exportExcel();
                }
                break;
            //群发短信
            case R.id.tv_sent_msg:
                if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                    DialogHelper.showOkDialog(this, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            startActivity(new Intent(RecordDetailsActivity.this, BuyMemberActivity.class));
                        }
                    });
                    return;
                }
                // Collects the checked rows, then keeps only numbers starting with "1". Checked
                // rows with other numbers are dropped, so the list sent can be empty even when
                // rows were checked.
                exportData.clear();
                boolean isCheckSentMsg = false;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isCheck()) {
                        isCheckSentMsg = true;
                        exportData.add(data.get(i));
                    }
                }
                if (!isCheckSentMsg) {
                    showToast2("请选择要发送短信的联系人");
                    return;
                }
                ArrayList<String> phones = new ArrayList<>();
                for (int i = 0; i < exportData.size(); i++) {
                    if (exportData.get(i).getPhone().startsWith("1")) {
                        phones.add(exportData.get(i).getPhone());
                    }
                }
                Intent intent = new Intent(this, SendMessageActivity.class);
                // The numbers are passed under the "contacts" string-list extra key.
                intent.putStringArrayListExtra("contacts", phones);
                startActivity(intent);
                break;
        }
    }

    /**
     * 动态处理多个权限
     *
     * @param activity          上下文对象
     * @param permis            权限的列表
     * @param REQUEST_CODE_TEMP 请求码
     */
    public void addPermissByPermissionList(Activity activity, String[] permis, int REQUEST_CODE_TEMP) {
        // Asks only for the listed permissions that are not yet granted. Below API 23, permissions
        // are granted at install, so nothing is requested. If all are already granted, no request
        // is made and onRequestPermissionsResult is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> permissionsList = new ArrayList<>();
            for (int i = 0; i < permis.length; i++) {
                if (ContextCompat.checkSelfPermission(activity, permis[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permis[i]);
                }
            }
            if (!permissionsList.isEmpty()) {//只请求尚未授予的权限
                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_TEMP);
            }
        }
    }

    /**
     * 请求权限回调结果
     *
     * @param requestCode  请求码
     * @param permissions  权限的列表
     * @param grantResults 权限授予结果，PERMISSION_GRANTED 允许，PERMISSION_DENIED 拒绝
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Treats the request as allowed unless a result is PERMISSION_DENIED, so an empty result
        // array from a cancelled request also shows the success toast. On a denial it passes the
        // first requested permission, not necessarily the denied one, to dealwithPermiss; for the
        // single-permission request made in onClick these are the same.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllowed = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                isAllowed = false;
                break;
            }
        }

        if (isAllowed) {
            //用户积极的操作
            showToast2("同意授权");
        } else {
            //用户消极的操作
            dealwithPermiss(this, permissions[0]);
        }
    }

    /**
     * 动态权限判断
     */
    public void dealwithPermiss(final Activity context, final String permission) {
        // The dialog appears only when the system reports that no rationale should be shown, which
        // after a denial means the system prompt will no longer appear; otherwise the method does
        // nothing. The positive button opens this app's details page in system settings by package
        // name, and the negative button only closes the dialog.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("操作提示")
                    .setMessage("注意：当前缺少必要权限！\n请点击“设置”-“权限”-打开所需权限\n最后点击两次后退按钮，即可返回")
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Holds the latest Excel worker thread; each export replaces it.
     */
    private Thread newThread;
    /**
     * Written by the worker thread: first set to the folder, then extended with the file name,
     * then read by the UI-thread Runnable that opens ExcelDataActivity.
     */
    String filePath = "";

    /**
     * 导出Excel
     */
    private void exportExcel() {
        // Gathers the checked rows on the UI thread before the worker starts, so the worker reads
        // its own list rather than data, which the UI may change meanwhile. With nothing checked,
        // it shows a toast and returns without showing the overlay.
        ArrayList<MapInfoEntity> checkedRows = new ArrayList<>();
        boolean isChecked = false;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isCheck()) {
                checkedRows.add(data.get(i));
                isChecked = true;
            }
        }
        if (!isChecked) {
            showToast2("请选择要导出的对象");
            return;
        }
        llLoadingView.setVisibility(View.VISIBLE);
        newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the path from the folder on each run, since the field still holds the
                // previous file's full path.
                filePath = getExternalCacheDir().getAbsolutePath() + File.separator + "AndroidExcelDemo";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String excelName = "";
                // The name uses android.icu SimpleDateFormat, which exists only from API 24. Below
                // that level excelName stays empty and filePath names the folder itself. Otherwise
                // the name has the form "/<title> yyyy-MM-dd HH:mm:ss.xls".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = sdf.format(date);

                    excelName = "/" + mapDataDaoUtil.queryMapDataEntityById(mapInfoId).getTitle() + " " + time + ".xls";
                }
                //title的标题 自己定义
                String[] title = {"名称", "联系方式", "地址"};
                // Records of type 2 get a fourth column and a fourth MapModel value from the legal
                // representative field. Other types get three columns and an empty fourth value.
                if (mapDataEntity.getType() == 2) {
                    title = new String[]{"名称", "联系方式", "地址", "姓名"};
                }
                filePath = filePath + excelName;
                File newFile = new File(filePath);
                if (newFile.exists()) {
                    newFile.delete();
                }

                //创建Excel，写Excel表头
                ExcelUtil.initExcel(filePath, "demoSheetName", title);
                //写Excel正文内容
                ExcelUtil.writeObjListToExcel(checkedRows, filePath, mapDataEntity.getType() == 2, RecordDetailsActivity.this);
                // Built after the Excel rows are written, so the "空" placeholder set on empty
                // addresses below reaches this list and the entities but not the file.
                ArrayList<MapModel> mapModel = new ArrayList<>();

                for (int i = 0; i < checkedRows.size(); i++) {
                    // Writes "空" into the entity itself, so the placeholder also appears in this
                    // screen's address field the next time the row is drawn.
                    if (TextUtils.isEmpty(checkedRows.get(i).getAddress())) {
                        checkedRows.get(i).setAddress("空");
                    }

                    String name;
                    String phone;
                    String address;
                    name = checkedRows.get(i).getStoreName();
                    phone = checkedRows.get(i).getPhone();
                    address = checkedRows.get(i).getAddress();
                    // Null text fields become empty strings before MapModel is built.
                    if (name == null) {
                        name = "";
                    }
                    if (phone == null) {
                        phone = "";
                    }
                    if (address == null) {
                        address = "";
                    }
                    if (mapDataEntity.getType() == 2) {
                        mapModel.add(new MapModel(name, phone, address, checkedRows.get(i).getLegalRepresentative()));
                    } else {
                        mapModel.add(new MapModel(name, phone, address, ""));
                    }
                }
                try {
                    // Waits 1 s before switching to the UI thread. An interrupt here is rethrown
                    // as a RuntimeException, which ends the worker without opening the next
                    // screen.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The rows reach ExcelDataActivity through the shared static list from
                        // IntentDataConstants rather than through the intent. The list is cleared
                        // first so it holds only this export's rows. The intent carries the file
                        // path under "file" and whether the record is type 2 under "type".
                        IntentDataConstants.getMapModel().clear();
                        IntentDataConstants.getMapModel().addAll(mapModel);

                        Bundle bundle = new Bundle();
                        bundle.putString("file", filePath);
                        bundle.putBoolean("type", mapDataEntity.getType() == 2);
                        startActivity(new Intent(RecordDetailsActivity.this, ExcelDataActivity.class).putExtras(bundle));
                    }
                });
            }
        });
        newThread.start();
    }

    /**
     * Created in onCreate on the main thread, so the Runnables posted to it run there.
     */
    private Handler mHandler1;

    /**
     * List adapter over a private copy of the rows. getItem returns null and getItemId returns 0,
     * so the handlers read rows from data by position rather than through the adapter. getView
     * binds one row and sets new listeners on each call, and each listener captures that row's
     * position.
     */
    class MyAdapter extends BaseAdapter {
        private List<MapInfoEntity> mDataList_ = new ArrayList<>();
        private Context mContext;

        public MyAdapter(Context context, List<MapInfoEntity> datalist) {
            this.mContext = context;
            if (datalist != null)
                mDataList_.addAll(datalist);
        }

        /**
         * Replaces the copy with the given rows and redraws the list; null leaves it empty.
         */
        public void setPhotos(List<MapInfoEntity> dataList) {
            mDataList_.clear();
            if (dataList != null)
                mDataList_.addAll(dataList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList_ == null ? 0 : mDataList_.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Reuses the recycled row's ViewHolder from its tag, so view lookups happen only once
            // per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_details, null);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Guards against a position past the end of the copy; such a row is returned unbound.
            if (mDataList_ != null && mDataList_.size() > position) {
                if (mDataList_.get(position).isCheck()) {
                    mHolder.ivCheck.setImageResource(R.drawable.xq_xz_c);
                } else {
                    mHolder.ivCheck.setImageResource(R.drawable.xq_wxz_c);
                }
                mHolder.tvTitle.setText(mDataList_.get(position).getStoreName());

                // For non-VIP users, numbers longer than 7 characters are masked: the first 3
                // characters, four stars, then everything from index 7. For example, "12345678901"
                // shows as "123****8901". Numbers of 7 characters or fewer are shown in full.
                if (AppDataCache.getInstance().getString("is_vip").equals("0") && mDataList_.get(position).getPhone().length() > 7) {
                    mHolder.tvPhone.setText("电话：" + mDataList_.get(position).getPhone().substring(0, 3) + "****" + mDataList_.get(position).getPhone().substring(7, mDataList_.get(position).getPhone().length()));
                } else {
                    mHolder.tvPhone.setText("电话：" + mDataList_.get(position).getPhone());
                }

                // tvPhone2 always gets the unmasked number.
                mHolder.tvPhone2.setText(mDataList_.get(position).getPhone());
                mHolder.tvClsj.setText(mDataList_.get(position).getRegisterDate());
                mHolder.tvAddress.setText(mDataList_.get(position).getAddress());//联系地址
                mHolder.tv_title2.setText(mDataList_.get(position).getStoreName());

                // The legal representative field is split on "-": part 0 is the representative,
                // part 1 the open status, and part 2 the business scope. For example, "A-B-C"
                // gives "A", "B" and "C"; a missing part is shown empty.
                String[] split = mDataList_.get(position).getLegalRepresentative().split("-");
                mHolder.tv_fddbr.setText(split[0]);
                mHolder.tvOpenStatus.setText("");
                mHolder.tvIndustry.setText("");
                if (split.length > 1) {
                    mHolder.tvOpenStatus.setText(mDataList_.get(position).getLegalRepresentative().split("-")[1]);
                }
                if (split.length > 2) {
                    mHolder.tvIndustry.setText(mDataList_.get(position).getLegalRepresentative().split("-")[2]);//经营范围
                }

                mHolder.tv_zczb.setText(mDataList_.get(position).getRegisteredCapital());
                mHolder.tvTitle.setTypeface(MyJavaUtils.getTypeface(mContext));
                mHolder.tvPhone.setTypeface(MyJavaUtils.getTypeface(mContext));
                mHolder.tvAddress.setTypeface(MyJavaUtils.getTypeface(mContext));
                mHolder.tvAddress2.setTypeface(MyJavaUtils.getTypeface(mContext));
                mHolder.tvIndustry.setTypeface(MyJavaUtils.getTypeface(mContext));
                mHolder.tvFddbr2.setTypeface(MyJavaUtils.getTypeface(mContext));
                mHolder.tvZczb2.setTypeface(MyJavaUtils.getTypeface(mContext));
                mHolder.tvClsj2.setTypeface(MyJavaUtils.getTypeface(mContext));
                mHolder.tvMincheng.setTypeface(MyJavaUtils.getTypeface(mContext));

                // All four optional views are hidden first and then shown by row type, because a
                // recycled row may have been drawn with the other layout.
                mHolder.ll_linearLayout1.setVisibility(View.GONE);
                mHolder.ll_linearLayout2.setVisibility(View.GONE);
                mHolder.iv_export.setVisibility(View.GONE);
                mHolder.ivCopy.setVisibility(View.GONE);
                // Map type 1 uses the first block, with the exported badge and the copy button.
                // Any other type uses the second block, where those two views stay hidden.
                if (mDataList_.get(position).getMapType() == 1) {
                    mHolder.ll_linearLayout1.setVisibility(View.VISIBLE);
                    mHolder.ll_linearLayout2.setVisibility(View.GONE);
                    mHolder.iv_export.setVisibility(View.VISIBLE);
                    mHolder.ivCopy.setVisibility(View.VISIBLE);
                } else {
                    mHolder.ll_linearLayout2.setVisibility(View.VISIBLE);
                    mHolder.ll_linearLayout1.setVisibility(View.GONE);
                }

                // The badge reflects the exported flag that the contacts exports set and save.
                if (mDataList_.get(position).getIsExport()) {
                    mHolder.iv_export.setImageResource(R.drawable.xiangqing_ydc_bj);
                } else {
                    mHolder.iv_export.setImageResource(R.drawable.xiangqing_wdc_bj);
                }

                // ivJwx shows its normal image for numbers starting with "1" and its alternate
                // image otherwise. The line after the branch sets ivJwx2 to xq_jwx in every case.
                if (mDataList_.get(position).getPhone() != null && mDataList_.get(position).getPhone().startsWith("1")) {
                    mHolder.ivJwx.setImageResource(R.drawable.xq_jwx);
                    mHolder.ivJwx2.setImageResource(R.drawable.xq_jwx);
                } else {
                    mHolder.ivJwx.setImageResource(R.drawable.xq_jwx_h);
                    mHolder.ivJwx2.setImageResource(R.drawable.xq_jwx_h);
                }

                mHolder.ivJwx2.setImageResource(R.drawable.xq_jwx);

                // Exports only this row to contacts, behind the same VIP and permission checks as
                // the bulk export. The row is looked up in data by the captured position, trimmed
                // at the first "-", flagged and saved. The overlay is hidden and the list
                // refreshed 100 ms later on the UI thread.
                mHolder.ivDc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//导出
                        if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                            DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                @Override
                                public void onClickOk() {
                                    startActivity(new Intent(RecordDetailsActivity.this, BuyMemberActivity.class));
                                }
                            });
                            return;
                        }
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS)
                                != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.CONTACTS, false)) {
                            PermissionHelper.showCameraPermissionDialog(mContext, "通讯录");
                            return;
                        }
                        PermissionUtils.permission(Manifest.permission_group.CONTACTS)
                                .callback(new PermissionUtils.SimpleCallback() {
                                    @Override
                                    public void onGranted() {
                                        // The bounds check covers a row removed from data after
                                        // this view was bound.
                                        if (data != null && data.size() > position) {
                                            exportData.clear();
                                            data.get(position).setStoreName(data.get(position).getStoreName().split("-")[0]);
                                            data.get(position).setExport(true);
                                            exportData.add(data.get(position));
                                            mapInfoDaoUtil.updateMapInfoEntity(data.get(position));
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ContactsUtil.Companion.batchAddContact(RecordDetailsActivity.this, exportData);
                                                }
                                            }).start();

                                            TimerTask task = new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {//更新UI
                                                            llLoadingView.setVisibility(View.GONE);
                                                            showToast2("成功导出通讯录");
                                                            adapter.setPhotos(data);
                                                        }
                                                    });
                                                }
                                            };
                                            Timer timer = new Timer();
                                            timer.schedule(task, 100);
                                        }
                                    }

                                    @Override
                                    public void onDenied() {
                                        Hawk.put(Manifest.permission_group.CONTACTS, true);
                                    }
                                }).request();
                    }
                });
                // Same single-row export as ivDc, for the second row layout.
                mHolder.ivDc2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//导出
                        if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                            DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                @Override
                                public void onClickOk() {
                                    startActivity(new Intent(RecordDetailsActivity.this, BuyMemberActivity.class));
                                }
                            });
                            return;
                        }
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS)
                                != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.CONTACTS, false)) {
                            PermissionHelper.showCameraPermissionDialog(mContext, "通讯录");
                            return;
                        }
                        PermissionUtils.permission(Manifest.permission_group.CONTACTS)
                                .callback(new PermissionUtils.SimpleCallback() {
                                    @Override
                                    public void onGranted() {
                                        exportData.clear();
                                        data.get(position).setStoreName(data.get(position).getStoreName().split("-")[0]);
                                        data.get(position).setExport(true);
                                        exportData.add(data.get(position));
                                        mapInfoDaoUtil.updateMapInfoEntity(data.get(position));
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ContactsUtil.Companion.batchAddContact(RecordDetailsActivity.this, exportData);
                                            }
                                        }).start();

                                        TimerTask task = new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {//更新UI
                                                        llLoadingView.setVisibility(View.GONE);
                                                        showToast2("成功导出通讯录");
                                                        adapter.setPhotos(data);
                                                    }
                                                });
                                            }
                                        };
                                        Timer timer = new Timer();
                                        timer.schedule(task, 100);
                                    }

                                    @Override
                                    public void onDenied() {
                                        Hawk.put(Manifest.permission_group.CONTACTS, true);
                                    }
                                }).request();
                    }
                });
                // Does nothing for numbers that do not start with "1", and this check comes before
                // the VIP check. For VIP users a dialog is shown. Pressing its confirm button
                // copies the number to the clipboard and launches the app named by the
                // ComponentName; if that app is missing, a toast is shown instead of a crash.
                mHolder.ivJwx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//微信
                        if (!mDataList_.get(position).getPhone().startsWith("1")) {
                            return;
                        }
                        if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                            DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                @Override
                                public void onClickOk() {
                                    startActivity(new Intent(mContext, BuyMemberActivity.class));
                                }
                            });
                        } else {
                            final TipDialog tipDialog = new TipDialog(mContext, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the confirm button's id is handled in this listener.
                                    switch (v.getId()) {
                                        case R.id.dialog_btn_sure:
                                            ClipboardManager cm = (ClipboardManager)
                                                    mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData mClipData = ClipData.newPlainText("Label", mDataList_.get(position).getPhone());
                                            cm.setPrimaryClip(mClipData);
                                            try {
                                                Intent intent1 = new Intent(Intent.ACTION_MAIN);
                                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                                intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent1.setComponent(cmp);
                                                mContext.startActivity(intent1);
                                            } catch (ActivityNotFoundException e) {
                                                showToast2("检查到您手机没有安装微信，请安装后使用该功能");
                                            }
                                            break;
                                    }
                                }
                            });
                            tipDialog.setTitle("\n温馨提示");
                            tipDialog.setTitleSize(17);
                            tipDialog.setMessage("已复制手机号，请粘贴到微信搜索框\n");
                            tipDialog.setMessageSize(15);
                            tipDialog.setBtnSure("打开微信");
                            tipDialog.setBtnCancel("取消");
                            tipDialog.show();
                        }
                    }
                });
                // Same flow as ivJwx, for the second layout's icon.
                mHolder.ivJwx2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//微信
                        if (!mDataList_.get(position).getPhone().startsWith("1")) {
                            return;
                        }
                        if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                            DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                @Override
                                public void onClickOk() {
                                    startActivity(new Intent(mContext, BuyMemberActivity.class));
                                }
                            });
                        } else {
                            final TipDialog tipDialog = new TipDialog(mContext, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.dialog_btn_sure:
                                            ClipboardManager cm = (ClipboardManager)
                                                    mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData mClipData = ClipData.newPlainText("Label", mDataList_.get(position).getPhone());
                                            cm.setPrimaryClip(mClipData);
                                            try {
                                                Intent intent1 = new Intent(Intent.ACTION_MAIN);
                                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                                intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent1.setComponent(cmp);
                                                mContext.startActivity(intent1);
                                            } catch (ActivityNotFoundException e) {
                                                showToast2("检查到您手机没有安装微信，请安装后使用该功能");
                                            }
                                            break;
                                    }
                                }
                            });
                            tipDialog.setTitle("\n温馨提示");
                            tipDialog.setTitleSize(17);
                            tipDialog.setMessage("已复制手机号，请粘贴到微信搜索框\n");
                            tipDialog.setMessageSize(15);
                            tipDialog.setBtnSure("打开微信");
                            tipDialog.setBtnCancel("取消");
                            tipDialog.show();
                        }
                    }
                });
                // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
                // call permission is needed.
                mHolder.ivBh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//拨打电话
                        if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                            DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                @Override
                                public void onClickOk() {
                                    startActivity(new Intent(mContext, BuyMemberActivity.class));
                                }
                            });
                        } else {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + mDataList_.get(position).getPhone()));
                            startActivity(intent);
                        }
                    }
                });
                mHolder.ivBh2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//拨打电话
                        if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                            DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                @Override
                                public void onClickOk() {
                                    startActivity(new Intent(mContext, BuyMemberActivity.class));
                                }
                            });
                        } else {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + mDataList_.get(position).getPhone()));
                            startActivity(intent);
                        }
                    }
                });
                ViewHolder finalMHolder = mHolder;
                // Copies the phone from the on-screen text with its "电话：" prefix removed. Because
                // non-VIP users return early, the copied text is the unmasked number shown to VIP
                // users.
                mHolder.ivCopy.setOnClickListener(new View.OnClickListener() {//复制
                    @Override
                    public void onClick(View view) {//vip才能复制
                        if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                            DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                @Override
                                public void onClickOk() {
                                    startActivity(new Intent(RecordDetailsActivity.this, BuyMemberActivity.class));
                                }
                            });
                            return;
                        }
                        //获取剪贴板管理器
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("mail and password",
                                finalMHolder.tvPhone.getText().toString().replace("电话：", ""));
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        showToast2("已复制至剪贴板");
                    }
                });
                mHolder.ivCopy2.setOnClickListener(new View.OnClickListener() {//复制
                    @Override
                    public void onClick(View view) {//vip才能复制
                        if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                            DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                @Override
                                public void onClickOk() {
                                    startActivity(new Intent(RecordDetailsActivity.this, BuyMemberActivity.class));
                                }
                            });
                            return;
                        }
                        //获取剪贴板管理器
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("mail and password",
                                finalMHolder.tvPhone.getText().toString().replace("电话：", ""));
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        showToast2("已复制至剪贴板");
                    }
                });

                // Opens the detail screen with the entity id, converted to a string, under "ID".
                mHolder.tv_title2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(RecordDetailsActivity.this, EnterpriseDetailActivity.class).putExtra("ID", "" + data.get(position).getId()));
                    }
                });

                // Toggles the row's check, redraws, then counts the checked rows in data to update
                // the select-all control. The label becomes "取消全选" only when every shown row is
                // checked, and "全选" here lacks the trailing spaces used in onClick, which does not
                // matter because onClick tests only for "取消全选". tv_count then shows the checked
                // count.
                mHolder.ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (data.get(position).getIsCheck()) {
                                data.get(position).setCheck(false);
                            } else {
                                data.get(position).setCheck(true);
                            }
                            adapter.setPhotos(data);
                            int ischeck = 0;
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).getIsCheck()) {
                                    ischeck++;
                                }
                            }
                            if (ischeck == data.size()) {
                                iv_selectall.setImageResource(R.drawable.xq_xz_c);
                                tv_selectall.setText("取消全选");
                            } else {
                                iv_selectall.setImageResource(R.drawable.xq_wxz_c);
                                tv_selectall.setText("全选");
                            }

                            tv_count.setText(" ( " + ischeck + " )");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Deletes this row 150 ms after the tap, on the UI thread, after closing the swipe
                // menu. The entity's phone is overwritten and saved, and then the entity is
                // deleted. The entity is removed from the record's list by object before
                // data.remove(position), because after that removal it can no longer be fetched by
                // that position. The "update_db_data" broadcast then signals that stored data
                // changed.
                mHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {//更新UI
                                        finalMHolder.swipeMenuLayout.quickClose();
                                        data.get(position).setPhone("123456789");
                                        mapInfoDaoUtil.updateMapInfoEntity(data.get(position));
                                        mapInfoDaoUtil.deleteMapInfoEntity(data.get(position));
                                        mapDataEntity.getMapInfo().remove(data.get(position));
                                        data.remove(position);
                                        adapter.setPhotos(data);
                                        sendBroadcast(new Intent("update_db_data"));
                                    }
                                });
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(task, 150);
                    }
                });
            }

            return convertView;
        }


        /**
         * Caches the views of one inflated item_details row, so recycled rows skip the lookups.
         */
        class ViewHolder {
            SwipeMenuLayout swipeMenuLayout;
            TextView tvTitle;
            TextView tv_title2;
            TextView tvPhone;
            TextView tvPhone2;
            TextView tvAddress;
            TextView tvAddress2;
            ImageView ivCheck;
            TextView tvOpenStatus;
            TextView tv_fddbr;
            TextView tv_zczb;
            TextView tvClsj;

            TextView tvFddbr2;
            TextView tvZczb2;
            TextView tvClsj2;

            ImageView iv_export;
            ImageView ivCopy;
            ImageView ivDc;
            ImageView ivJwx;
            ImageView ivBh;
            TextView tvIndustry;

            ImageView ivDc2;
            ImageView ivJwx2;
            ImageView ivBh2;
            ImageView ivCopy2;
            TextView tvMincheng;

            LinearLayout ll_linearLayout1;
            LinearLayout ll_linearLayout2;

            TextView btnDelete;

            ViewHolder(View view) {
                swipeMenuLayout = view.findViewById(R.id.swipeMenuLayout);
                tvTitle = view.findViewById(R.id.tv_title);
                tv_title2 = view.findViewById(R.id.tv_title2);
                tvPhone = view.findViewById(R.id.tv_phone);
                tvPhone2 = view.findViewById(R.id.tv_phone2);
                tvAddress = view.findViewById(R.id.tv_address);
                tvAddress2 = view.findViewById(R.id.tv_address2);
                ivCheck = view.findViewById(R.id.iv_check);
                tvOpenStatus = view.findViewById(R.id.tv_openStatus);
                tv_fddbr = view.findViewById(R.id.tv_fddbr);
                tv_zczb = view.findViewById(R.id.tv_zczb);
                tvClsj = view.findViewById(R.id.tv_clsj);

                tvFddbr2 = view.findViewById(R.id.tv_fddbr2);
                tvZczb2 = view.findViewById(R.id.tv_zczb2);
                tvClsj2 = view.findViewById(R.id.tv_clsj2);

                iv_export = view.findViewById(R.id.iv_export);
                ivCopy = view.findViewById(R.id.iv_copy);
                ivDc = view.findViewById(R.id.iv_dc);
                ivJwx = view.findViewById(R.id.iv_jwx);
                ivBh = view.findViewById(R.id.iv_bh);
                tvIndustry = view.findViewById(R.id.tv_industry);

                ivDc2 = view.findViewById(R.id.iv_dc2);
                ivJwx2 = view.findViewById(R.id.iv_jwx2);
                ivBh2 = view.findViewById(R.id.iv_bh2);
                ivCopy2 = view.findViewById(R.id.iv_copy2);
                tvMincheng = view.findViewById(R.id.tv_mincheng);

                ll_linearLayout1 = view.findViewById(R.id.ll_linearLayout1);
                ll_linearLayout2 = view.findViewById(R.id.ll_linearLayout2);

                btnDelete = view.findViewById(R.id.btnDelete);
            }
        }
    }

    /**
     * Index in data where the next batch pass starts; each contacts export resets it to 0.
     */
    int contactDataIndex = 0;
    int dataCount = 0;
}
