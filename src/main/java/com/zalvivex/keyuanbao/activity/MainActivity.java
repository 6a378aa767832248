/*
 * Runs the main screen: a pager of five fragments chosen through a bottom bar of icon, label and
 * container views. onCreate initializes the X5, logging, Hawk, map and crash SDKs, requests one
 * AMap location fix that caches address parts in AppDataCache, and queues OkHttp POSTs for system
 * parameters, an id registration chained to updateTime, and a version check. Their callbacks run
 * on OkHttp threads; SetJiGuangId and GetNewVersion move to the UI thread with runOnUiThread.
 * Clicks go through onClick to switchTab, which moves the pager and swaps icons while onClick
 * recolors the labels. onDestroy releases the receiver and the location client.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.hailong.appupdate.AppUpdateManager;
import com.huawei.hms.ml.scan.HmsScan;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.adapter.MainPagerAdapter;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.NoScrollViewPager;
import com.zalvivex.keyuanbao.okhttp.YsOkHttpClient;
import com.zalvivex.keyuanbao.utils.DeviceUtil;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.UtilsStyle;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//底部导航栏，通过5个fragment实现
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handles each fix delivered by locationClient. Only an error code of 0 writes to
     * AppDataCache, so after a failed fix the previously cached province, city, district, adcode
     * and PoiName values stay as they were; the text assembled here is only logged.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null result is logged and nothing else happens.
            if (null != loc) {
                //解析定位结果
                StringBuffer sb = new StringBuffer();
                if (loc.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + loc.getLocationType() + "\n");
                    sb.append("经    度    : " + loc.getLongitude() + "\n");
                    sb.append("纬    度    : " + loc.getLatitude() + "\n");
                    sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + loc.getProvider() + "\n");

                    sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + loc.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + loc.getSatellites() + "\n");
                    sb.append("国    家    : " + loc.getCountry() + "\n");
                    sb.append("省            : " + loc.getProvince() + "\n");
                    sb.append("市            : " + loc.getCity() + "\n");
                    sb.append("城市编码 : " + loc.getCityCode() + "\n");
                    sb.append("区            : " + loc.getDistrict() + "\n");
                    sb.append("区域 码   : " + loc.getAdCode() + "\n");
                    sb.append("地    址    : " + loc.getAddress() + "\n");
                    sb.append("兴趣点    : " + loc.getPoiName() + "\n");
                    // These five cache keys are the only lasting output of a successful fix; each
                    // put overwrites the value left by any earlier fix.
                    AppDataCache.getInstance().putString("province", loc.getProvince());
                    AppDataCache.getInstance().putString("city", loc.getCity());
                    AppDataCache.getInstance().putString("district", loc.getDistrict());
                    AppDataCache.getInstance().putString("adcode", loc.getAdCode());
                    AppDataCache.getInstance().putString("PoiName", loc.getPoiName());
                } else {
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                }
                // The quality report is appended in both the success and the failure branch, so
                // every non-null result logs WIFI, GPS satellite, network type and network time
                // fields.
                sb.append("***定位质量报告***").append("\n");
                sb.append("* WIFI开关：").append(loc.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n");
                sb.append("* GPS星数：").append(loc.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + loc.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + loc.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");
                Log.v("定位质量报告",JsonFormat.format(sb.toString()));
                CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(loc.getLatitude(), loc.getLongitude()), 15, 0, 0));
            } else {
                Log.v("定位质量报告","定位失败，loc is null");
            }
        }
    };
    /**
     * Bottom-bar icons, whose drawables switchTab swaps. Their pager indexes differ from their
     * names: One is 0, Tow is 1, Four is 2, Five is 3 and three is 4.
     */
    ImageView ivTabOne;
    ImageView ivTabTow;
    ImageView ivTabthree;
    ImageView ivTabFour;
    ImageView ivTabFive;

    /**
     * Bottom-bar labels; onClick paints the selected one #217BFB and the other four #95989E.
     */
    TextView tvTabOne;
    TextView tvTabTow;
    TextView tvTabthree;
    TextView tvTabFour;
    TextView tvTabFive;

    /**
     * Containers of each icon and label. A click on the container, the icon or the label does the
     * same thing, because onClick groups all three ids of a tab in one case.
     */
    LinearLayout llTabOne;
    LinearLayout llTabTow;
    LinearLayout llTabthree;
    LinearLayout llTabFour;
    LinearLayout llTabFive;

    /**
     * Pager over mFragmentList; the order of that list decides which tab button opens which page.
     */
    NoScrollViewPager vpMain;
    private MainPagerAdapter mMainPagerAdapter;
    /**
     * Filled in onCreate in pager order: home 0, Tow 1, Four 2, Five 3, Three 4.
     */
    private ArrayList<Fragment> mFragmentList = null;
    /**
     * Created in initLocation and released in onDestroy; it stays null if construction throws,
     * which the null check in onDestroy covers.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The TBS settings map is handed over before initX5Environment, so it is already set when
        // the X5 environment starts.
        HashMap<String, Object> map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);


//        X5初始化回调
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean b) {

            }
        });
        //允许手机非wifi环境下下载X5内核
        QbSdk.setDownloadWithoutWifi(true);
        //日志初始化
        Logger.addLogAdapter(new AndroidLogAdapter());
        //数据库初始化
        Hawk.init(getApplicationContext()).build();
        //地图SDK初始化
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        // Privacy consent is recorded on the line above before initialize runs, and the coordinate
        // type is set afterwards; BD09LL selects the Baidu longitude/latitude system.
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);

        // 调用初始化方法, APP ID, 是否打开调试模式
        CrashReport.initCrashReport( getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Default of 1 for check_android. GetSystemParam overwrites it with the server value when
        // its response has resultCode "01", and that response arrives only after onCreate has
        // returned.
        AppDataCache.getInstance().putInt("check_android", 1);

        // Registered here for the "black" action and unregistered in onDestroy, so it also
        // receives broadcasts while the activity is in the background.
        IntentFilter filter=new IntentFilter("black");
        registerReceiver(statusBarReceiver,filter);


        mFragmentList = new ArrayList();
        vpMain = findViewById(R.id.vp_main);
        // Started before the pager is built. The request is asynchronous, so the pages created
        // below may read check_android and register_url before the server values are cached.
        GetSystemParam();
        // Pager order, not tab order: MainThreeFragment is added last, which is why the third tab
        // button calls switchTab(4).
        mFragmentList.add(new MainHomeFragment());
        mFragmentList.add(new MainTowFragment());
        mFragmentList.add(new MainFourFragment());
        mFragmentList.add(new MainFiveFragment());
        mFragmentList.add(new MainThreeFragment());
        //ViewPager预加载全部页面
        vpMain.setOffscreenPageLimit(mFragmentList.size());
        mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mMainPagerAdapter.setFragments(mFragmentList);
        vpMain.setAdapter(mMainPagerAdapter);
        ivTabOne = findViewById(R.id.iv_tab_one);
        ivTabTow = findViewById(R.id.iv_tab_tow);
        ivTabthree = findViewById(R.id.iv_tab_three);
        ivTabFour = findViewById(R.id.iv_tab_four);
        ivTabFive = findViewById(R.id.iv_tab_five);

        tvTabOne = findViewById(R.id.tv_tab_one);
        tvTabTow = findViewById(R.id.tv_tab_tow);
        tvTabthree = findViewById(R.id.tv_tab_three);
        tvTabFour = findViewById(R.id.tv_tab_four);
        tvTabFive = findViewById(R.id.tv_tab_five);


        llTabOne = findViewById(R.id.ll_tab_one);
        llTabTow = findViewById(R.id.ll_tab_tow);
        llTabthree = findViewById(R.id.ll_tab_three);
        llTabFour = findViewById(R.id.ll_tab_four);
        llTabFive = findViewById(R.id.ll_tab_five);

        //给ImageView、TextView和LinearLayout设置监听
        ivTabOne.setOnClickListener(this);
        ivTabTow.setOnClickListener(this);
        ivTabthree.setOnClickListener(this);
        ivTabFour.setOnClickListener(this);
        ivTabFive.setOnClickListener(this);

        tvTabOne.setOnClickListener(this);
        tvTabTow.setOnClickListener(this);
        tvTabthree.setOnClickListener(this);
        tvTabFour.setOnClickListener(this);
        tvTabFive.setOnClickListener(this);

        llTabOne.setOnClickListener(this);
        llTabTow.setOnClickListener(this);
        llTabthree.setOnClickListener(this);
        llTabFour.setOnClickListener(this);
        llTabFive.setOnClickListener(this);

        //实现效果-默认选择首页,fragment跳转0
        vpMain.setCurrentItem(0);
        // Called here and again in every onResume, so at startup the registration and its chained
        // updateTime request run twice, and then again each time the activity returns to the
        // foreground.
        SetJiGuangId();


        initLocation();

        // The task runs once, after 1000 ms, on the Timer's own thread rather than the UI thread;
        // sendBroadcast may be called from any thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendBroadcast(new Intent("update_db_data"));
            }
        }, 1000);



        // The version check runs once per creation; a newer server version opens the update flow
        // through updateByApkUrl.
        GetNewVersion();

    }
    /**
     * Reacts only to the "black" action by setting status-bar mode true. onResume, and clicks on
     * tab one or two, later set it back to false.
     */
    private BroadcastReceiver statusBarReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("black")){
                UtilsStyle.setStatusBarMode(MainActivity.this,true);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Sets the mode to false on every resume, whichever tab is showing; tabs three, four and
        // five set it to true only when they are clicked.
        UtilsStyle.setStatusBarMode(MainActivity.this, false);
        SetJiGuangId();
    }
    //定位
    private void initLocation() {
        // Any exception from creating or starting the client is only printed; no fix arrives then,
        // and AppDataCache keeps its earlier values.
        try {
            //初始化client
            locationClient = new AMapLocationClient(getApplicationContext());
            //设置定位参数
            locationOption = getDefaultOption();
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 默认的定位参数
     *
     */
    private AMapLocationClientOption getDefaultOption() {
        // Options for a single high-accuracy fix that includes a reverse-geocoded address.
        // setLocationProtocol is a static call, so HTTP applies to every AMap option in the
        // process, not only to mOption.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }

    /**
     * Time of the last home-tab click that actually switched tabs. Its starting value of 0 makes
     * the first click always switch, because the current time minus 0 is far above 300.
     */
    private long mLastClickTime = 0;
    /**
     * Window in milliseconds within which a repeated home-tab click counts as a double tap.
     */
    public static final long TIME_INTERVAL = 300L;

    @Override
    public void onClick(View v) {
        // Each case groups the label, icon and container ids of one tab so that all three behave
        // the same.
        switch (v.getId()) {
            case R.id.tv_tab_tow:
            case R.id.iv_tab_tow:
            case R.id.ll_tab_tow:
                switchTab(1);
                tvTabOne.setTextColor(Color.parseColor("#95989E"));
                tvTabTow.setTextColor(Color.parseColor("#217BFB"));
                tvTabthree.setTextColor(Color.parseColor("#95989E"));
                tvTabFour.setTextColor(Color.parseColor("#95989E"));
                tvTabFive.setTextColor(Color.parseColor("#95989E"));
                UtilsStyle.setStatusBarMode(MainActivity.this, false);

                // Only the second tab sends a broadcast ("VISIBLE") when it is selected; the
                // others send none.
                sendBroadcast(new Intent("VISIBLE"));
                break;
            case R.id.tv_tab_three:
            case R.id.iv_tab_three:
            case R.id.ll_tab_three:
                // The third tab button maps to pager index 4, because MainThreeFragment is the
                // last entry in mFragmentList.
                switchTab(4);
                tvTabOne.setTextColor(Color.parseColor("#95989E"));
                tvTabTow.setTextColor(Color.parseColor("#95989E"));
                tvTabFour.setTextColor(Color.parseColor("#95989E"));
                tvTabthree.setTextColor(Color.parseColor("#217BFB"));
                tvTabFive.setTextColor(Color.parseColor("#95989E"));
                UtilsStyle.setStatusBarMode(MainActivity.this, true);
                break;
            case R.id.tv_tab_four:
            case R.id.iv_tab_four:
            case R.id.ll_tab_four:
                // The fourth button maps to index 2 and the fifth to index 3, following the
                // mFragmentList order.
                switchTab(2);
                tvTabOne.setTextColor(Color.parseColor("#95989E"));
                tvTabTow.setTextColor(Color.parseColor("#95989E"));
                tvTabFour.setTextColor(Color.parseColor("#217BFB"));
                tvTabthree.setTextColor(Color.parseColor("#95989E"));
                tvTabFive.setTextColor(Color.parseColor("#95989E"));
                UtilsStyle.setStatusBarMode(MainActivity.this, true);

                break;
            case R.id.tv_tab_five:
            case R.id.iv_tab_five:
            case R.id.ll_tab_five:
                switchTab(3);
                tvTabOne.setTextColor(Color.parseColor("#95989E"));
                tvTabTow.setTextColor(Color.parseColor("#95989E"));
                tvTabFour.setTextColor(Color.parseColor("#95989E"));
                tvTabthree.setTextColor(Color.parseColor("#95989E"));
                tvTabFive.setTextColor(Color.parseColor("#217BFB"));
                UtilsStyle.setStatusBarMode(MainActivity.this, true);

                break;
            case R.id.tv_tab_one:
            case R.id.iv_tab_one:
            case R.id.ll_tab_one:
                // Example: a switch at t=1000 stores 1000; a click at 1200 (200 ms, not over 300)
                // sends "TOP"; a click at 1350 (350 ms) switches again. mLastClickTime moves only
                // on a switch, so every rapid tap is measured from the last switch, and a gap of
                // exactly 300 ms still counts as a double tap.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - mLastClickTime > TIME_INTERVAL) {
                    mLastClickTime = currentTimeMillis;
                    switchTab(0);
                    tvTabOne.setTextColor(Color.parseColor("#217BFB"));
                    tvTabTow.setTextColor(Color.parseColor("#95989E"));
                    tvTabthree.setTextColor(Color.parseColor("#95989E"));
                    tvTabFour.setTextColor(Color.parseColor("#95989E"));
                    tvTabFive.setTextColor(Color.parseColor("#95989E"));
                    UtilsStyle.setStatusBarMode(MainActivity.this, false);

                } else {
                    // 快速连续点击首页时通知回到顶部
                    sendBroadcast(new Intent("TOP"));
                }

                break;
        }
    }

    //切换底部标签页
    public void switchTab(int index) {
        //false, 表示没有切换动画, true表示有切换动画
        vpMain.setCurrentItem(index, false);
        //调用页面更新代码
        mMainPagerAdapter.notifyDataSetChanged();
        // Every icon is first reset to its unselected drawable, and then only the icon for index
        // is set to its selected one. For indexes 0 to 4 exactly one icon is highlighted; for any
        // other index none is.
        ivTabOne.setImageResource(R.drawable.syhui_normal);
        ivTabTow.setImageResource(R.drawable.gj_h_normal);
        ivTabthree.setImageResource(R.drawable.wodehui_normal);
        ivTabFour.setImageResource(R.drawable.keyuanjilu_h);
        ivTabFive.setImageResource(R.drawable.shangji_);
        // Index to icon: 2 lights ivTabFour, 3 lights ivTabFive and 4 lights ivTabthree, matching
        // the pager order in mFragmentList.
        if (index == 0) {
            ivTabOne.setImageResource(R.drawable.sy_normal);
        } else if (index == 1) {
            ivTabTow.setImageResource(R.drawable.gj_normal);
        } else if (index == 2) {
            ivTabFour.setImageResource(R.drawable.keyuanjilu);
        } else if (index == 3) {
            ivTabFive.setImageResource(R.drawable.shangji);
        } else if (index == 4) {
            ivTabthree.setImageResource(R.drawable.wode_normal);
        }
    }




        /**
         * Posts the session id to Config.SetJiGuangId. Any response, even one that is not valid
         * JSON, leads on to updateTime, while a network failure shows a toast and skips it.
         */
        private void SetJiGuangId() {
            mOkHttpClient = YsOkHttpClient.getOkHttpClient();
            FormBody.Builder mFormBody = new FormBody.Builder();
            mFormBody.add("session_id", AppDataCache.getInstance().getSessionId());
            Request mRequest = new Request.Builder().
                    url(Config.SetJiGuangId).
                    post(mFormBody.build()).
                    build();


            // enqueue delivers the callback on an OkHttp worker thread, which is why the parsed
            // result is handed to runOnUiThread.
            mOkHttpClient.newCall(mRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("wangshu", e.toString());
                    showToast("网络错误");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // string() reads the whole body into memory and can be called only once per
                    // response.
                    String mString = response.body().string();
                    JsonFormat.i("UpdatePushId", JsonFormat.format(mString));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(mString);
                        final JSONObject finalJsonObject = jsonObject;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (finalJsonObject.optString("resultCode").equals("01")) {

                                } else if (finalJsonObject.optString("resultCode").equals("03")) {

                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed outside the try, so updateTime is sent even when parsing the body
                    // fails.
                    updateTime();
                }
            });
        }
        /**
         * Sends the session id, app_type "2" and the device id from DeviceUtil. Both the response
         * and any failure are only logged, with no toast.
         */
        private void updateTime() {

            mOkHttpClient = YsOkHttpClient.getOkHttpClient();

            FormBody.Builder mFormBody = new FormBody.Builder();
            mFormBody.add("session_id", AppDataCache.getInstance().getSessionId());
            mFormBody.add("app_type", "2");
            Log.e("hehe","id:"+DeviceUtil.getDeviceId(getApplicationContext()));
            mFormBody.add("equipment_id", DeviceUtil.getDeviceId(getApplicationContext()));

            Request mRequest = new Request.Builder().
                    url(Config.updateTime).
                    post(mFormBody.build()).
                    build();


            mOkHttpClient.newCall(mRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("hehe", e.toString());

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JsonFormat.i("hehe",JsonFormat.format(response.body().string()));
                }
            });

        }


        @Override
        protected void onActivityResult ( int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled results and results that carry no Intent stop here.
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            // Only request code 1 carries a scan result here. A scan whose original value contains
            // the fixed scan-login marker is forwarded as the whole HmsScan parcelable under the
            // same SCAN_RESULT key; any other scan is dropped.
            if (requestCode == 1) {
                HmsScan scan = data.getParcelableExtra("SCAN_RESULT");
                if (scan != null && scan.getOriginalValue().contains("https://scan.example/static/app/dist/#/scanLogin")) {
                    Intent intent = new Intent(MainActivity.this, ScanLoginActivity.class);
                    intent.putExtra("SCAN_RESULT", scan);
                    startActivity(intent);
                    return;
                }
            }
        }

    /**
     * Empty list of update notes passed to updateContent, so the update flow receives no content
     * lines.
     */
    private static String[] arrayContent = new String[]{

    };

    /**
     * Posts the session id with system_type "3" to Config.GetNewVersion. A resultCode of "06"
     * returns before any UI work. Otherwise, if the raw body text contains "data" anywhere,
     * data.version_no is compared with "1.0.0" on the UI thread.
     */
    private void GetNewVersion() {
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
        FormBody.Builder mFormBody = new FormBody.Builder();
        mFormBody.add("session_id", AppDataCache.getInstance().getSessionId());
        mFormBody.add("system_type", "3");
        Request mRequest = new Request.Builder().
                url(Config.GetNewVersion).
                post(mFormBody.build()).
                build();

        mOkHttpClient.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String mString = response.body().string();
                JsonFormat.i("GetVersion_PHONE", JsonFormat.format(mString));
                try {
                    JSONObject jsonObject = new JSONObject(mString);
                    if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("06"))

                    {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mString.contains("data")) {
                                Log.e("hehe", "VERSION_NAME:" + "1.0.0");
                                Log.e("hehe", "version_no:" + jsonObject.optJSONObject("data").optString("version_no"));
                                // Only a strictly newer version, meaning a positive result, leads
                                // to an update. For example, "1.0.1" against "1.0.0" gives '1'
                                // minus '0' = 1.
                                if (compareAppVersion(jsonObject.optJSONObject("data").optString("version_no"), "1.0.0") > 0) {
                                    boolean forceUpdate;
                                    // forceUpdate ends up true exactly when is_must_update is 1; a
                                    // missing key reads as 0 through optInt, which gives an
                                    // optional update.
                                    if (jsonObject.optJSONObject("data").optInt("is_must_update") == 1) {
                                        forceUpdate = jsonObject.optJSONObject("data").optInt("is_must_update") == 1;
                                    } else {
                                        forceUpdate = jsonObject.optJSONObject("data").optInt("is_must_update") == 1;
                                    }
                                    // download_url is the APK source and version_name the name
                                    // shown in the update flow.
                                    updateByApkUrl(jsonObject.optJSONObject("data").optString("download_url"), jsonObject.optJSONObject("data").optString("version_name"), forceUpdate);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

   /**
    * The object returned by build() is not kept, so showing the prompt and downloading are left to
    * AppUpdateManager itself.
    */
   private void updateByApkUrl(String url, String apkName, boolean forceUpdate) {
       new AppUpdateManager.Builder(MainActivity.this)
                .apkUrl(url)
                .newVerName(apkName)
                .updateForce(forceUpdate)
                .updateContent(arrayContent)
               .build();
    }
    /**
     * Returns a positive value when version1 is newer, a negative one when it is older and 0 when
     * the two are equal. The size of the result is a length or character difference, not ±1, so
     * callers should test only its sign. A null argument throws RuntimeException.
     */
    public static int compareAppVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            throw new RuntimeException("版本号不能为空");
        }
        // split takes a regular expression, so the dot must be escaped; "1.2.3" gives
        // ["1","2","3"].
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int minLen = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;
        for (int i = 0; i < minLen; i++) {
            // 长度差值，位数不同时较长的一段更大
            diff = versionArr1[i].length() - versionArr2[i].length();
            if (diff != 0) {
                break;
            }
            // 两者差值非0时跳出，最主要的判定
            diff = versionArr1[i].compareTo(versionArr2[i]);
            if (diff != 0) {
                break;
            }
            // 如果值未判定出来继续比较
        }
        // 比较长度
        diff = diff != 0 ? diff : versionArr1.length - versionArr2.length;
        return diff;
    }

/**
 * Posts the session id to Config.GetSystemParam. On resultCode "01" it caches data.check_android
 * and data.register_url in AppDataCache from the OkHttp thread. "06" and "00" change nothing, and
 * parse errors are only printed.
 */
private void GetSystemParam() {


    mOkHttpClient = YsOkHttpClient.getOkHttpClient();
    FormBody.Builder mFormBody = new FormBody.Builder();
    mFormBody.add("session_id", AppDataCache.getInstance().getSessionId());
    Request mRequest = new Request.Builder().
            url(Config.GetSystemParam).
            post(mFormBody.build()).
            build();
    mOkHttpClient.newCall(mRequest).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.i("wangshu", e.toString());
            showToast("网络错误");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            String mString = response.body().string();

            Log.v("GetSystemParam", JsonFormat.format(mString));
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(mString);

                    if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("06"))

                    {
                        return;
                    }

                if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("01")) {

                    // Overwrites the default of 1 set in onCreate; optInt gives 0 when the key is
                    // missing.
                    AppDataCache.getInstance().putInt("check_android", jsonObject.optJSONObject("data").optInt("check_android"));
                    AppDataCache.getInstance().putString("register_url", jsonObject.optJSONObject("data").optString("register_url"));

                } else if (jsonObject.optString("resultCode").equals("00")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    });
}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate; Android reports a leaked receiver if an
        // activity is destroyed while one is still registered.
        unregisterReceiver(statusBarReceiver);
        // locationClient is still null when initLocation failed before construction finished.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }




}
