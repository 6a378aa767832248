/*
 * Collects nearby businesses around a chosen map point. The center comes from a one-shot location
 * fix, from dragging the map (which triggers a reverse geocode), or from a place picked in
 * PoiSearchActivity. A keyword search pages through POI results within the chosen radius, visiting
 * one item every 250 ms and keeping those with a phone number as MapInfoEntity rows with map
 * markers. When a page comes back empty, or the user confirms leaving mid-run, a MapDataEntity
 * record is inserted, the rows are tagged with its id and saved, an "update_db_data" broadcast
 * goes out, and RecordDetailsActivity opens. The stop flag and the shared center and region fields
 * tie these callbacks together.
 */
package com.zalvivex.keyuanbao.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lanmei.yidouxiao.custom.SelectScopeDialog;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.custom.AlertDialog;
import com.zalvivex.keyuanbao.custom.DialogHelper;
import com.zalvivex.keyuanbao.custom.PermissionHelper;
import com.zalvivex.keyuanbao.custom.ToastBlack;
import com.zalvivex.keyuanbao.dao.MapDataDaoUtil;
import com.zalvivex.keyuanbao.dao.MapDataEntity;
import com.zalvivex.keyuanbao.dao.MapInfoDaoUtil;
import com.zalvivex.keyuanbao.dao.MapInfoEntity;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.PermissionUtils;
import com.zalvivex.keyuanbao.utils.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves as its own POI search listener, radius dialog listener and click listener, so all three
 * kinds of callback run against the same fields.
 */
public class NearTheSourceActivity extends AppCompatActivity implements
        PoiSearch.OnPoiSearchListener, SelectScopeDialog.SelectListener, View.OnClickListener {
    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    TextView tv_address, tv_near, tvLjcj;
    private EditText etEdittext;
    private ArrayList<String> scopes;
    private ArrayList<MapInfoEntity> data;
    /**
     * True when idle and false while a collection runs. While false, camera moves neither clear
     * markers nor change the search center, each kept item is toasted, and the next page is
     * fetched.
     */
    boolean stop = true;
    /**
     * Search center used by doSearchQuery. It stays 0.0 until a location fix, a map drag or a
     * picked place sets it.
     */
    Double latitude = 0.0, longitude = 0.0;
    private MapDataDaoUtil mapDataDaoUtil;
    private MapInfoDaoUtil mapInfoDaoUtil;
    private OkHttpClient mOkHttpClient;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private Handler mHandler;
    private GeocodeSearch geocoderSearch;
    private SelectScopeDialog selectScopeDialog;
    private Toast mToast;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    /**
     * Page number for the POI query. It starts at 1, goes up after each page is walked, and is
     * reset to 1 whenever a run starts or is abandoned.
     */
    private int currentPage = 1;
    /**
     * Index of the next item to visit on the current page. The timed walker advances it and sets
     * it back to 0 when the page is done.
     */
    private int totalNumber = 0;
    /**
     * Counts items kept because they had a phone number. It is reset to 0 when a run starts and is
     * not reset between pages.
     */
    private int totalNumber2 = 0;
    /**
     * Search radius in kilometres, which doSearchQuery multiplies by 1000. The default of 5
     * matches the last entry of the scope list.
     */
    private int nearby = 5;
    /**
     * Region of the current center. The location fix, the reverse geocode and onActivityResult
     * each overwrite these fields, and saving a record joins province, city and district into its
     * region label. cityCode is set only by the location fix.
     */
    private String province, city, district, adcode, cityCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Privacy consent is declared before any map, location or search object is built here,
        // because the SDK checks it when those objects are created.
        MapsInitializer.updatePrivacyShow(this,true,true);
        MapsInitializer.updatePrivacyAgree(this,true);
        setContentView(R.layout.activity_near_the_source);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
        data = new ArrayList<>();
        mapDataDaoUtil = new MapDataDaoUtil(this);
        mapInfoDaoUtil = new MapInfoDaoUtil(this);
        mHandler = new Handler();
        scopes = new ArrayList<>();
        // The list order matters: selected() maps positions 0 to 3 onto radii of 1, 2, 3 and 5 km.
        scopes.add(" 1 公里");
        scopes.add(" 2 公里");
        scopes.add(" 3 公里");
        scopes.add(" 5 公里");
        if (selectScopeDialog == null) {
            selectScopeDialog = new SelectScopeDialog(this);
            selectScopeDialog.setSelectListener(this);
        }
        tv_address =  findViewById(R.id.tv_address);
        tv_near =  findViewById(R.id.tv_near);
        etEdittext =  findViewById(R.id.et_edittext);
        tvLjcj =  findViewById(R.id.tv_ljcj);

        mapView = findViewById(R.id.map);
        // The MapView must receive the saved state before getMap() is called on it.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
            mUiSettings.setZoomControlsEnabled(false);
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }
                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // Re-centering happens only while idle. During a run, animateCamera moves the
                    // camera to each item, and without this guard those moves would wipe the item
                    // markers and shift the search center.
                    if (stop) {
                        //移动地图后清除原点，在新中心点添加
                        aMap.clear();
                        LatLng latLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        aMap.addMarker(new MarkerOptions().position(latLng));
                        //当地图状态发生变化时，获取正中心点坐标
                        LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        // Searches within 500 m of the new center in the SDK's own coordinate
                        // system. The answer arrives asynchronously in onRegeocodeSearched below.
                        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
                        geocoderSearch.getFromLocationAsyn(query);
                        latitude = cameraPosition.target.latitude;
                        longitude = cameraPosition.target.longitude;
                    }
                }
            });
        }
        // Starts the one-shot fix; locationListener receives the result.
        initLocation();

        findViewById(R.id.iv_fh).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.rl_scope).setOnClickListener(this);
        findViewById(R.id.tv_ljcj).setOnClickListener(this);

        //逆地理编码
        try {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    // A failed reverse geocode leaves the address and region fields as they were.
                    if (rCode != AMapException.CODE_AMAP_SUCCESS) return;
                    // Strips the province, city, district and township text from the formatted
                    // address. For example, "ProvinceCityDistrictTownshipRoad 12" becomes "Road
                    // 12".
                    Log.v("GeocodeSearch", regeocodeResult.getRegeocodeAddress().getFormatAddress()
                            .replace(regeocodeResult.getRegeocodeAddress().getProvince(), "")
                            .replace(regeocodeResult.getRegeocodeAddress().getCity(), "")
                            .replace(regeocodeResult.getRegeocodeAddress().getDistrict(), "")
                            .replace(regeocodeResult.getRegeocodeAddress().getTownship(), ""));
                    // Replaces the region used by the next search and the next saved record.
                    // cityCode is not touched here, so it keeps the value from the location fix.
                    adcode = regeocodeResult.getRegeocodeAddress().getAdCode();
                    province = regeocodeResult.getRegeocodeAddress().getProvince();
                    city = regeocodeResult.getRegeocodeAddress().getCity();
                    district = regeocodeResult.getRegeocodeAddress().getDistrict();
                    tv_address.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress()
                            .replace(regeocodeResult.getRegeocodeAddress().getProvince(), "")
                            .replace(regeocodeResult.getRegeocodeAddress().getCity(), "")
                            .replace(regeocodeResult.getRegeocodeAddress().getDistrict(), "")
                            .replace(regeocodeResult.getRegeocodeAddress().getTownship(), ""));
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                    Log.v("GeocodeSearch", "2222222222");
                }
            });
        } catch (AMapException e) {
            // A failure to build the geocoder is rethrown, which aborts onCreate.
            throw new RuntimeException(e);
        }
    }

    /**
     * Handles the single result of the one-shot fix. On success it sets the center, the region
     * fields and the address label, caches them, and moves the camera there. Every result, success
     * or failure, is written to the log as a text report.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //解析定位结果
                StringBuffer sb = new StringBuffer();
                // An error code of 0 marks success; any other code takes the failure branch and
                // leaves the center unchanged.
                if (loc.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + loc.getLocationType() + "\n");
                    sb.append("经    度    : " + loc.getLongitude() + "\n");
                    sb.append("纬    度    : " + loc.getLatitude() + "\n");
                    sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + loc.getProvider() + "\n");
                    // The fix becomes the search center even before any map drag.
                    longitude = loc.getLongitude();
                    latitude = loc.getLatitude();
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
                    // The label shows the POI name from the fix. A later camera move while idle
                    // replaces it with the reverse-geocoded address.
                    tv_address.setText(loc.getPoiName());
                    province = loc.getProvince();
                    city = loc.getCity();
                    district = loc.getDistrict();
                    adcode = loc.getAdCode();
                    cityCode = loc.getCityCode();

                    // Stored in AppDataCache under these keys so that code reading the cache sees
                    // the last successful fix.
                    AppDataCache.getInstance().putString("province", loc.getProvince());
                    AppDataCache.getInstance().putString("city", loc.getCity());
                    AppDataCache.getInstance().putString("district", loc.getDistrict());
                    AppDataCache.getInstance().putString("adcode", loc.getAdCode());
                    AppDataCache.getInstance().putString("PoiName", loc.getPoiName());


                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                }
                // The quality report is appended in both branches, so failures are logged with
                // network and GPS details too.
                sb.append("***定位质量报告***").append("\n");
                sb.append("* WIFI开关：").append(loc.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n");
                sb.append("* GPS星数：").append(loc.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + loc.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + loc.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");
                String result = sb.toString();
                Log.v("定位质量报告", JsonFormat.format(result));
                Logger.json(result);

                // The camera moves to the reported point only on success, as a failure reports
                // 0,0. Zoom 15, tilt 0, bearing 0.
                CameraUpdate cameraUpdate = CameraUpdateFactory.
                        newCameraPosition(new CameraPosition(new LatLng(loc.getLatitude(), loc.getLongitude()), 15, 0, 0));
                // While idle, moving the camera fires onCameraChangeFinish, which drops a marker
                // at the new center and reverse-geocodes it.
                if (loc.getErrorCode() == 0) aMap.moveCamera(cameraUpdate);
            } else {
                Log.v("定位质量报告", "定位失败，loc is null");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行MapView. onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        // Setting stop here makes the paging loop skip fetching another page, and the runnables
        // already posted are dropped.
        stop = true;
        mHandler.removeCallbacksAndMessages(null);
        // locationClient stays null if its constructor threw in initLocation.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }


    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Sets high-accuracy mode and a 30 s network timeout, and requests address data so the
        // listener can read province, city and the other fields. Once-location mode delivers a
        // single result per startLocation.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // The protocol setter is static, so it applies process-wide rather than only to this
        // option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }

    /**
     * Creates the client, applies the default options, attaches locationListener and starts
     * locating. An exception during setup is only printed.
     */
    private void initLocation(){
        try {
            //初始化定位
            locationClient = new AMapLocationClient(getApplicationContext());
            //初始化AMapLocationClientOption对象
            locationOption = getDefaultOption();
            locationClient.setLocationOption(locationOption);
            //设置定位监听
            locationClient.setLocationListener(locationListener);
        }catch (Exception e) {
            e.printStackTrace();

        }
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    @Override
    public void selected(String scope, int position) {
        tv_near.setText("附近" + scope);
        if (position == 0) {
            nearby = 1;
        } else if (position == 1) {
            nearby = 2;
        } else if (position == 2) {
            nearby = 3;
        } else if (position == 3) {
            nearby = 5;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fh:
                finish();
                break;
            case R.id.ll_address:
                // Opens the place picker with the cityCode from the location fix, which is null if
                // no fix succeeded. onActivityResult reads the answer without checking the 1011
                // request code.
                Intent intent1 = new Intent(this, PoiSearchActivity.class);
                intent1.putExtra("cityCode", cityCode);
                startActivityForResult(intent1, 1011);
                break;
            case R.id.rl_scope:
                selectScopeDialog.show(scopes);
                break;
            case R.id.tv_ljcj:
                // If location access is missing and an earlier request was denied (the flag is
                // stored in Hawk by onDenied), a dialog explains the permission instead of asking
                // again. Otherwise PermissionUtils makes the request.
                if (ContextCompat.checkSelfPermission(NearTheSourceActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && Hawk.get("android.permission-group.LOCATION", false)) {
                    PermissionHelper.showCameraPermissionDialog(NearTheSourceActivity.this, "定位");
                } else {
                    PermissionUtils.permission("android.permission-group.LOCATION")
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    // The button label is the run state here: while it reads as
                                    // collecting, a tap offers to end the run, and otherwise it
                                    // starts a new one.
                                    if (tvLjcj.getText().toString().contains("正在采集")) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogHelper.showOkCancelDialog(NearTheSourceActivity.this, "提示",
                                                        "采集数据中, 确定离开？", "取消", "确定", new AlertDialog.OnClickOkListener() {
                                                            @Override
                                                            public void onClickOk() {
                                                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                                                // Confirming ends the run early and saves the rows
                                                                // gathered so far, following the same steps as the
                                                                // empty-page path in onPoiSearched.
                                                                currentPage = 1;
                                                                tvLjcj.setText("开始采集");
                                                                stop = true;
                                                                Date date = new Date();
                                                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                // The record holds the keyword, user id, a timestamp
                                                                // and a region label such as "A-B-C" built from
                                                                // province, city and district. A null part appears
                                                                // as "null" in the label.
                                                                MapDataEntity mapDataEntity = new MapDataEntity(etEdittext.getText().toString(), null,
                                                                        AppDataCache.getInstance().getString("appuser_id"),
                                                                        format.format(date), province + "-" + city + "-" + district,
                                                                        1);
                                                                mapDataDaoUtil.insertMapData(mapDataEntity);
                                                                // Each row gets the id of the last entry that
                                                                // queryAllMapDataEntity returns for this user, which
                                                                // links the rows to a parent record. The query runs
                                                                // twice per row.
                                                                for (int h = 0; h < data.size(); h++) {
                                                                    data.get(h).setmId(mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")).
                                                                            get(mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")).size() - 1).getId());
                                                                }
                                                                mapInfoDaoUtil.insertMultiMapInfoEntity(data);
                                                                sendBroadcast(new Intent("update_db_data"));

                                                                // Reversing the list and taking the first element
                                                                // opens the same last entry that the rows were
                                                                // tagged with.
                                                                List<MapDataEntity> records = mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id"));
                                                                Collections.reverse(records);
                                                                Intent intent = new Intent(NearTheSourceActivity.this, RecordDetailsActivity.class);
                                                                intent.putExtra("id", records.get(0).getId());
                                                                startActivity(intent);
                                                            }
                                                        });
                                            }
                                        }, 100);
                                    } else {
                                        // Counters, page and the collected rows are reset.
                                        data.clear();
                                        totalNumber = 0;
                                        totalNumber2 = 0;
                                        currentPage = 1;
                                        // An empty keyword only shows a toast. No search starts
                                        // and stop stays true.
                                        if (etEdittext.getText().toString().length() != 0) {
                                            // Reports the keyword to the server in parallel with
                                            // the map search. The outcome does not affect
                                            // collection.
                                            addSearchRecord(etEdittext.getText().toString());
                                            doSearchQuery(etEdittext.getText().toString());
                                            etEdittext.setCursorVisible(false);
                                            tvLjcj.setText("正在采集...");
                                            // Clearing stop enables the page loop in onPoiSearched
                                            // and freezes the search center against camera moves.
                                            stop = false;
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                }
                                            }, 100);
                                        } else {
                                            ToastBlack.showText(NearTheSourceActivity.this, "请输入关键词", false);
                                        }

                                    }
                                }

                                @Override
                                public void onDenied() {
                                    PermissionHelper.showCameraPermissionDialog(NearTheSourceActivity.this, "定位");
                                    // Remembers the denial, so the next tap shows the explanation
                                    // dialog instead of requesting again.
                                    Hawk.put("android.permission-group.LOCATION", true);
                                }
                            }).request();
                }
                break;
        }
    }

    /**
     * 服务关键词搜索
     */
    private void addSearchRecord(String keywords) {
        // A new client is built on each call. The request posts the session id and the keyword as
        // form fields.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder body = new FormBody.Builder();
        body.add("session_id", AppDataCache.getInstance().getSessionId());
        body.add("keywords", keywords);
        Request request = new Request.Builder()
                .url(Config.AddSearchRecord)
                .post(body.build())
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread; the body is only logged. A failure is
                // ignored.
                String jsonString = response.body().string();
                JsonFormat.i("GetAreaList", JsonFormat.format(jsonString));
            }
        });
    }

    /**
     * Builds a query for the current page with up to 200 items, passing adcode as the region and
     * not limiting results to that city. It then bounds the query to a circle around the center:
     * with nearby = 3 the radius is 3000 m around (latitude, longitude). Results arrive in
     * onPoiSearched.
     */
    protected void doSearchQuery(String keywords) {
        //keyWord表示搜索字符串，
        //第二个参数表示POI搜索类型，
        //adcode表示POI搜索区域
        query = new PoiSearch.Query(keywords, "", adcode);
        // 设置每页最多返回多少条poiitem
        query.setPageSize(200);
        // 设置查询页码
        query.setPageNum(currentPage);
        query.setCityLimit(false);//是否限制在当前城市搜索
        try {
            poiSearch = new PoiSearch(this, query);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        // 以当前中心点为圆心，按所选范围搜索
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), nearby * 1000));
        //注册poi搜索监听器
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();//异步搜索

    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // Results from an older query, such as one for a page already replaced, are ignored.
            if (result.getQuery().equals(query)) {// 是否是同一条
                poiResult = result;
                // 取得当前页的poiitem数据
                List<PoiItem> poiItems = poiResult.getPois();
                // An empty page is the normal end of a run: the record is saved, the rows are
                // tagged and stored, and the details screen opens. The walker below still runs
                // once; with no items it goes straight to its else branch and fetches nothing.
                if (poiItems.size() == 0) {
                    tvLjcj.setText("重新采集");
                    stop = true;
                    Date date = new Date();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    MapDataEntity mapDataEntity = new MapDataEntity(etEdittext.getText().toString(), null,
                            AppDataCache.getInstance().getString("appuser_id"),
                            format.format(date), province + "-" + city + "-" + district, 1);
                    mapDataDaoUtil.insertMapData(mapDataEntity);
                    for (int h = 0; h < data.size(); h++) {
                        data.get(h).setmId(mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")).get(mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")).size() - 1).getId());
                    }
                    mapInfoDaoUtil.insertMultiMapInfoEntity(data);
                    sendBroadcast(new Intent("update_db_data"));

                    List<MapDataEntity> records = mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id"));
                    Collections.reverse(records);
                    Intent intent = new Intent(this, RecordDetailsActivity.class);
                    intent.putExtra("id", records.get(0).getId());
                    startActivity(intent);
                    tvLjcj.setText("重新采集");
                }
                // The first item is visited 350 ms after the page arrives and each later item 250
                // ms after the previous one. For example, a 200-item page takes about 50 s to
                // walk.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (totalNumber < poiItems.size()) {
                            // Items without a phone number add no row or marker, but the index
                            // still advances past them.
                            if (poiItems.get(totalNumber).getTel().length() > 0) {
                                LatLng lng = new LatLng(poiItems.get(totalNumber).getLatLonPoint().getLatitude(), poiItems.get(totalNumber).getLatLonPoint().getLongitude());
                                String tel = poiItems.get(totalNumber).getTel();

                                // From a multi-number field the first part is the default, and it
                                // is replaced by the last part starting with "1". For example,
                                // "0571-8;138;0571-9" gives "138".
                                if (tel != null && tel.length() > 0 && tel.contains(";")) {
                                    String[] tels = tel.split(";");
                                    tel = tels[0];
                                    for (int i = 0; i < tels.length; i++) {
                                        if (tels[i].startsWith("1")) tel = tels[i];
                                    }
                                }

                                // The address joins the province name (with two specific suffix
                                // strings removed), the city, the area name and the snippet. The
                                // item's coordinates are stored with it.
                                MapInfoEntity mapInfoEntity = new MapInfoEntity(null, null,
                                        tel, poiItems.get(totalNumber).getTitle(),
                                        poiItems.get(totalNumber).getProvinceName().replace("香港特别行政区", "").replace("壮族自治区", "") +
                                                poiItems.get(totalNumber).getCityName() +
                                                poiItems.get(totalNumber).getAdName() +
                                                poiItems.get(totalNumber).getSnippet(), "", "", "", 1, poiItems.get(totalNumber).getLatLonPoint().getLatitude(),
                                        poiItems.get(totalNumber).getLatLonPoint().getLongitude(),
                                        true, false, false, false);
                                data.add(mapInfoEntity);
                                if (!stop)
                                    ToastUtils.showShort((poiItems.get(totalNumber).getTitle() + "-" + tel).replace("\n", ""));
                                // These markers stay on the map during the run because the camera
                                // listener only clears the map when stop is true.
                                aMap.addMarker(new MarkerOptions().position(lng).snippet("DefaultMarker"));
                                totalNumber2++;
                                CameraUpdate cameraUpdate =
                                        CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng
                                                (poiItems.get(totalNumber).getLatLonPoint().getLatitude(),
                                                        poiItems.get(totalNumber).getLatLonPoint().getLongitude()),
                                                15, 0, 0));
                                aMap.animateCamera(cameraUpdate);
                            }
                            totalNumber++;
                            mHandler.postDelayed(this, 250);
                        } else {
                            // When a page is done, the page number advances and the index resets.
                            // The next page is requested only if this page had items and the run
                            // has not been stopped.
                            currentPage++;
                            totalNumber = 0;
                            if (poiItems.size() != 0 && !stop) doSearchQuery(etEdittext.getText().toString());
                        }
                    }
                }, 350);

            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A missing or non-numeric coordinate extra makes this line throw.
            latitude = new Double(data.getStringExtra("Latitude"));
            longitude = new Double(data.getStringExtra("Longitude"));
            adcode = data.getStringExtra("AdCode");
            province =  data.getStringExtra("Province");
            city = data.getStringExtra("City");
            district = data.getStringExtra("Ad");

            tv_address.setText(data.getStringExtra("title"));
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 15, 0, 0));
            // While idle, this move fires onCameraChangeFinish, which reverse-geocodes the point.
            // The reverse geocode then overwrites the label and region set just above.
            aMap.moveCamera(cameraUpdate);
        }
    }
}
