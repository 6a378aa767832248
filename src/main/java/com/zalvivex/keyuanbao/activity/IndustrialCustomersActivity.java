/*
 * Runs a search form for enterprise customers: a keyword field, three two-way toggles, a region
 * picker, and a right-edge drawer whose fragments report further filters by broadcast. On creation
 * it registers receivers for those broadcasts and fetches the region tree from the server. The
 * response is turned, on the UI thread, into the three nested lists that feed the options picker,
 * so the picker cannot open until that response has been processed. Clicks and broadcasts only
 * update the shared filter fields; the keyboard search action and the results button both copy
 * those fields into the extras of a SearchResultActivity launch. When started with an SL extra,
 * the screen hides the industry row, the right-hand button and the bhzyyw row, and passes SL on to
 * the results screen.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.custom.TipDialog;
import com.zalvivex.keyuanbao.utils.JsonBean;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.MyJavaUtils;
import com.zalvivex.keyuanbao.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustrialCustomersActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each wu/you pair acts as one two-state switch: the tapped view gets bg_blue, its partner
     * gets bg_gray_, and onClick writes the matching filter value.
     */
    TextView tv_wu1;
    TextView tv_you1;
    TextView tv_wu2;
    TextView tv_you2;
    TextView tv_wu3;
    TextView tv_you3;
    TextView tv_ssq;
    TextView tv_diqv;
    EditText tv_guanjianzi;

    TextView tv_industry2;
    IndustrialFragment fragment;
    IndustrialFragment2 fragment2;

    FrameLayout drawerContent;
    DrawerLayout drawerLayout;

    /**
     * Current search filters, sent as same-named extras to SearchResultActivity. The toggles set
     * the first three, the region picker sets districtCode, the SEND broadcast sets the next three
     * and the XZHY broadcast sets industry. Each keeps its value until its control or broadcast
     * changes it.
     */
    String phoneStatus = "1";
    String telephoneStatus = "";
    String districtCode = "";
    String scopeFlag = "1";
    String foundStatus = "";
    String regCapita = "";
    String entType = "";
    String industry = "";

    /**
     * mDataList0 holds the parsed region tree, from which a picker choice's code is read, and
     * mDataList1 its flattened name/code list.
     */
    private List<MapSourceActivity.Entity0> mDataList0;
    private List<MapSourceActivity.Entity1> mDataList1;

    /**
     * Picker data built in GetAreaList. options1Items holds one bean per province, options2Items
     * holds the city names per province, and options3Items holds the area names per city. They are
     * indexed in parallel, so options3Items.get(p).get(c) belongs to options2Items.get(p).get(c);
     * in the city and area lists, index 0 is the placeholder entry.
     */
    private ArrayList<JsonBean> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    private ArrayList<ArrayList<ArrayList<String>>> options3Items;

    /**
     * Names last chosen in the picker, used to preselect it the next time it opens. adcode is the
     * code of the most specific chosen level and is copied into districtCode.
     */
    String province = "";
    String city = "";
    String district = "";
    String adcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industrial_customers);

        // Both receivers are registered before any view setup and stay registered until onDestroy,
        // so drawer fragments can report filters for as long as this activity lives.
        IntentFilter filter = new IntentFilter("SEND");
        registerReceiver(sendReceiver, filter);

        IntentFilter filter2 = new IntentFilter("XZHY");
        registerReceiver(xzhyReceiver, filter2);

        // An SL extra switches the title and hides the industry row, the right-hand button that
        // opens the filter drawer, and the bhzyyw row. The same extra is forwarded when results
        // are launched.
        if (getIntent().getStringExtra("SL") != null) {
            ((TextView) findViewById(R.id.tv_title)).setText("AI\u626b\u697c");
            findViewById(R.id.ll_industry).setVisibility(View.GONE);
            findViewById(R.id.tv_right).setVisibility(View.GONE);
            findViewById(R.id.ll_bhzyyw).setVisibility(View.GONE);
        }

        drawerContent = findViewById(R.id.drawer_content);
        drawerLayout = findViewById(R.id.drawer_layout);

        tv_guanjianzi = findViewById(R.id.tv_guanjianzi);

        mDataList0 = new ArrayList<>();
        mDataList1 = new ArrayList<>();

        options1Items = new ArrayList<>();
        options2Items = new ArrayList<>();
        options3Items = new ArrayList<>();

        fragment = new IndustrialFragment();
        fragment2 = new IndustrialFragment2();

        // Locked closed for the right edge, so the drawer cannot be swiped open. It is toggled
        // only in onClick through openDrawer and closeDrawer, and each receiver closes it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        ((TextView) findViewById(R.id.tv_guanjianzi)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_guanjianci)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_diqv)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_sjhm)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_wu3)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_wu2)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_wu1)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_you1)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_you2)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_you3)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_zj)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_bhzyyw)).setTypeface(MyJavaUtils.getTypeface(this));

        ((TextView) findViewById(R.id.tv_ssq)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_industry1)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_industry2)).setTypeface(MyJavaUtils.getTypeface(this));

        findViewById(R.id.iv_fh).setOnClickListener(this);
        findViewById(R.id.tv_bhzyyw).setOnClickListener(this);
        findViewById(R.id.tv_you1).setOnClickListener(this);
        findViewById(R.id.tv_you2).setOnClickListener(this);
        findViewById(R.id.tv_you3).setOnClickListener(this);
        findViewById(R.id.tv_wu1).setOnClickListener(this);
        findViewById(R.id.tv_wu2).setOnClickListener(this);
        findViewById(R.id.tv_wu3).setOnClickListener(this);
        findViewById(R.id.tv_ckjg).setOnClickListener(this);
        findViewById(R.id.ll_ssq).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.ll_industry).setOnClickListener(this);

        tv_ssq = findViewById(R.id.tv_ssq);
        tv_you1 = findViewById(R.id.tv_you1);
        tv_you2 = findViewById(R.id.tv_you2);
        tv_you3 = findViewById(R.id.tv_you3);
        tv_wu1 = findViewById(R.id.tv_wu1);
        tv_wu2 = findViewById(R.id.tv_wu2);
        tv_wu3 = findViewById(R.id.tv_wu3);
        tv_diqv = findViewById(R.id.tv_diqv);
        tv_industry2 = findViewById(R.id.tv_industry2);

        // Starts the region fetch. Until its response is processed, options1Items stays empty and
        // tapping the region row does nothing.
        GetAreaList();

        tv_guanjianzi.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty keyword shows a toast and consumes the action without searching.
                    if (tv_guanjianzi.getText().toString().length() == 0) {
                        showToast2("\u8bf7\u8f93\u5165\u5173\u952e\u5b57");
                        return true;
                    }

                    // Records the keyword on the server without waiting for a result; the search
                    // screen is started straight afterwards.
                    addSearchRecord(tv_guanjianzi.getText().toString());

                    Intent intent = new Intent(IndustrialCustomersActivity.this, SearchResultActivity.class);
                    intent.putExtra("tv_guanjianzi", tv_guanjianzi.getText().toString() + "");
                    intent.putExtra("districtCode", districtCode);
                    intent.putExtra("phoneStatus", phoneStatus);
                    intent.putExtra("telephoneStatus", telephoneStatus);
                    intent.putExtra("scopeFlag", scopeFlag);
                    intent.putExtra("district", tv_ssq.getText().toString());
                    intent.putExtra("foundStatus", foundStatus);
                    intent.putExtra("regCapita", regCapita);
                    intent.putExtra("entType", entType);
                    intent.putExtra("industry", industry);

                    if (getIntent().getStringExtra("SL") != null) {
                        intent.putExtra("SL", "SL");
                    }
                    startActivity(intent);
                }
                // false is returned after a search as well, so the action is not reported as
                // consumed. For any other action id nothing happens here.
                return false;
            }
        });


        // The drawer starts out holding fragment2. The arguments prepared here go to fragment,
        // which initView places in the drawer later.
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString("departmentName", "");
        fragment.setArguments(args);
        fm.beginTransaction().replace(R.id.drawer_content, fragment2).commit();
    }

    /**
     * Handles the SEND broadcast from a drawer fragment: it closes the drawer and copies
     * foundStatus, regCapita and entType from the extras. A missing extra leaves the previous
     * value, so filters from an earlier send persist.
     */
    private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("SEND")) {
                drawerLayout.closeDrawer(drawerContent);

                if (intent.getStringExtra("foundStatus") != null) {
                    foundStatus = intent.getStringExtra("foundStatus");
                }
                if (intent.getStringExtra("regCapita") != null) {
                    regCapita = intent.getStringExtra("regCapita");
                }
                if (intent.getStringExtra("entType") != null) {
                    entType = intent.getStringExtra("entType");
                }
            }
        }
    };

    /**
     * Takes the chosen industry from the drawer's XZHY broadcast, closes the drawer and stores the
     * value as the industry filter.
     */
    private BroadcastReceiver xzhyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("XZHY")) {
                drawerLayout.closeDrawer(drawerContent);

                industry = intent.getStringExtra("XZHY");

                // The label changes only for a non-empty value, while an empty value still
                // replaces the stored industry filter.
                if (industry.length() > 0) {
                    tv_industry2.setText(industry);
                }
            }
        }
    };

    /**
     * Unregisters both receivers registered in onCreate, so no broadcast reaches this activity
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sendReceiver);
        unregisterReceiver(xzhyReceiver);
    }


    /**
     * Posts the keyword and the cached session id to Config.AddSearchRecord, using a new
     * OkHttpClient stored in mOkHttpClient. The call is asynchronous: failures are ignored and the
     * response body is only logged, so the search flow never waits on it.
     */
    private void addSearchRecord(String keywords) {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("keywords", keywords);

        final Request request = new Request.Builder()
                .url(Config.AddSearchRecord)
                .post(formBody.build())
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String str = response.body().string();
                JsonFormat.i("GetAreaList", JsonFormat.format(str));
            }
        });
    }

    /**
     * Puts fragment into the drawer content, replacing whichever fragment was there. The
     * right-hand button calls it just before toggling the drawer.
     */
    private void initView() {
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString("departmentName", "");
        fragment.setArguments(args);
        fm.beginTransaction().replace(R.id.drawer_content, fragment).commit();
    }

    /**
     * Same as initView but shows fragment2; the industry row uses it.
     */
    private void initView2() {
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString("departmentName", "");
        fragment2.setArguments(args);
        fm.beginTransaction().replace(R.id.drawer_content, fragment2).commit();
    }

    /**
     * Handles every click listener set in onCreate. The toggles only change state, the results
     * button launches the search, the region row opens the picker, and the two drawer entries swap
     * the drawer fragment and then toggle the drawer.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_fh:
                finish();
                break;

            // wu sets phoneStatus to 1 and you clears it. telephoneStatus follows the same
            // pattern, while scopeFlag uses 1 and 0.
            case R.id.tv_wu1:
                tv_wu1.setBackgroundResource(R.drawable.bg_blue);
                tv_you1.setBackgroundResource(R.drawable.bg_gray_);
                phoneStatus = "1";
                break;
            case R.id.tv_you1:
                tv_wu1.setBackgroundResource(R.drawable.bg_gray_);
                tv_you1.setBackgroundResource(R.drawable.bg_blue);
                phoneStatus = "";
                break;

            case R.id.tv_wu2:
                tv_wu2.setBackgroundResource(R.drawable.bg_blue);
                tv_you2.setBackgroundResource(R.drawable.bg_gray_);
                telephoneStatus = "1";
                break;
            case R.id.tv_you2:
                tv_wu2.setBackgroundResource(R.drawable.bg_gray_);
                tv_you2.setBackgroundResource(R.drawable.bg_blue);
                telephoneStatus = "";
                break;

            case R.id.tv_wu3:
                tv_wu3.setBackgroundResource(R.drawable.bg_blue);
                tv_you3.setBackgroundResource(R.drawable.bg_gray_);
                scopeFlag = "1";
                break;
            case R.id.tv_you3:
                tv_wu3.setBackgroundResource(R.drawable.bg_gray_);
                tv_you3.setBackgroundResource(R.drawable.bg_blue);
                scopeFlag = "0";
                break;


            // Same validation and extras as the keyboard search action, plus the picked province,
            // city and district names; no search record is posted on this path.
            case R.id.tv_ckjg:
                if (tv_guanjianzi.getText().toString().length() == 0) {
                    showToast2("\u8bf7\u8f93\u5165\u5173\u952e\u5b57");
                    return;
                }

                Intent intent = new Intent(IndustrialCustomersActivity.this, SearchResultActivity.class);
                intent.putExtra("tv_guanjianzi", tv_guanjianzi.getText().toString() + "");
                intent.putExtra("districtCode", districtCode);
                intent.putExtra("phoneStatus", phoneStatus);
                intent.putExtra("telephoneStatus", telephoneStatus);
                intent.putExtra("scopeFlag", scopeFlag);
                intent.putExtra("district", tv_ssq.getText().toString());
                intent.putExtra("foundStatus", foundStatus);
                intent.putExtra("regCapita", regCapita);
                intent.putExtra("entType", entType);
                intent.putExtra("industry", industry);

                // These are added after the earlier extras, so the district key ends up carrying
                // the picked district name instead of the label text put above. That name is the
                // empty string before any pick or when only a province was picked, and the
                // placeholder when only a city was picked.
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("district", district);

                if (getIntent().getStringExtra("SL") != null) {
                    intent.putExtra("SL", "SL");
                }
                startActivity(intent);


                break;

            case R.id.ll_ssq:
                hideKeyboard();
                showChooseDialog();
                break;
            // The fragment is swapped before the open state is checked, so this button leaves
            // fragment in the drawer whether it opens or closes it.
            case R.id.tv_right:
                initView();
                if (drawerLayout.isDrawerOpen(drawerContent)) {
                    drawerLayout.closeDrawer(drawerContent); //CLOSE Drawer
                } else {
                    drawerLayout.openDrawer(drawerContent); //OPEN Drawer
                }


                hideKeyboard();

                break;
            case R.id.ll_industry:
                initView2();
                if (drawerLayout.isDrawerOpen(drawerContent)) {
                    drawerLayout.closeDrawer(drawerContent); //CLOSE Drawer
                } else {
                    drawerLayout.openDrawer(drawerContent); //OPEN Drawer
                }

                hideKeyboard();
                break;
        }
    }

    /**
     * Fetches the province, city and area tree for the cached session from Config.GetCityList. A
     * failed call is ignored, which leaves the picker lists empty.
     */
    private void GetAreaList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());

        final Request request = new Request.Builder()
                .url(Config.GetCityList)
                .post(formBody.build())
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {

            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read once into str on OkHttp's background thread; all view and list
                // work below is posted with runOnUiThread.
                final String str = response.body().string();
                JsonFormat.i("GetAreaList", JsonFormat.format(str));

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(str);
                    boolean flag = jsonObject.optString("CustomerGetList") != null;
                    // A resultCode of 06 shows a dialog instead of loading regions. Any other
                    // result is parsed as the region list.
                    if (jsonObject.optString("resultCode").equals("06")&flag) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog(IndustrialCustomersActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        switch (view.getId()) {
                                            case R.id.dialog_btn_sure:
                                                // Only the confirm button is handled: it starts
                                                // LoginActivity without finishing this activity.
                                                startActivity(new Intent(IndustrialCustomersActivity.this, LoginActivity.class));
                                                break;
                                        }
                                    }
                                });
                                tipDialog.setMessage("\u60a8\u7684\u8d26\u53f7\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55\uff0c\u5982\u679c\u8fd9\u4e0d\u662f\u60a8\u7684\u64cd\u4f5c\uff0c\u8bf7\u53ca\u65f6\u4fee\u6539\u60a8\u7684\u767b\u5f55\u5bc6\u7801");
                                tipDialog.setBtnSure("\u786e\u5b9a");
                                tipDialog.setBtnCancel("\u53d6\u6d88");
                                tipDialog.setMessageSize(16);
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(0);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // GetAreaList runs once from onCreate, so the appended lists
                                // mDataList1 and options1Items start empty here.
                                mDataList0.clear();
                                mDataList0.addAll(parserResponse0(str));

                                // Build the province / city / area tree and a flat name-to-code list
                                for (int i = 0; i < mDataList0.size(); i++) {
                                    // Each province becomes a JsonBean whose city list opens with
                                    // a placeholder city that has no area list. The province's
                                    // name and code also go into mDataList1.
                                    JsonBean jsonBean = new JsonBean();
                                    jsonBean.setName(mDataList0.get(i).getProvince());
                                    ArrayList<JsonBean.CityBean> cityList = new ArrayList<>();
                                    MapSourceActivity.Entity1 entity1 = new MapSourceActivity.Entity1();
                                    entity1.setName(mDataList0.get(i).getProvince());
                                    entity1.setCode(mDataList0.get(i).getCode());
                                    mDataList1.add(entity1);

                                    JsonBean.CityBean cityBeana = new JsonBean.CityBean();
                                    cityBeana.setName("\u5168\u90e8");
                                    cityList.add(cityBeana);

                                    // Each real city comes after the placeholder, so city j of the
                                    // tree sits at index j + 1. Its area list also starts with the
                                    // placeholder, which puts area k at index k + 1. Cities and
                                    // areas are added to mDataList1 in tree order after their
                                    // province.
                                    for (int j = 0; j < mDataList0.get(i).getCityList().size(); j++) {
                                        JsonBean.CityBean cityBean = new JsonBean.CityBean();
                                        cityBean.setName(mDataList0.get(i).getCityList().get(j).getCity());
                                        List<String> listA = new ArrayList<>();
                                        listA.add("\u5168\u90e8");
                                        Log.v("GetAreaList", mDataList0.get(i).getCityList().get(j).getCity());
                                        MapSourceActivity.Entity1 entity11 = new MapSourceActivity.Entity1();
                                        entity11.setName(mDataList0.get(i).getCityList().get(j).getCity());
                                        entity11.setCode(mDataList0.get(i).getCityList().get(j).getCode());
                                        mDataList1.add(entity11);

                                        for (int k = 0; k < mDataList0.get(i).getCityList().get(j).getAreaList().size(); k++) {
                                            listA.add(mDataList0.get(i).getCityList().get(j).getAreaList().get(k).getArea());
                                            MapSourceActivity.Entity1 entityA = new MapSourceActivity.Entity1();
                                            entityA.setName(mDataList0.get(i).getCityList().get(j).getAreaList().get(k).getArea());
                                            entityA.setCode(mDataList0.get(i).getCityList().get(j).getAreaList().get(k).getCode());
                                            mDataList1.add(entityA);
                                        }
                                        cityBean.setArea(listA);
                                        cityList.add(cityBean);
                                    }
                                    jsonBean.setCityList(cityList);
                                    options1Items.add(jsonBean);
                                }

                                // Flattens the beans into the picker's parallel lists. For a
                                // province with cities A and B, where A has areas x and y,
                                // options2Items gets [placeholder, A, B] and options3Items gets
                                // [[""], [placeholder, x, y], [placeholder, ...]].
                                for (int i = 0; i < options1Items.size(); i++) {
                                    ArrayList<String> options2Items_01 = new ArrayList<>();
                                    ArrayList<ArrayList<String>> options3Items_01 = new ArrayList<>();
                                    for (int c = 0; c < options1Items.get(i).getCityList().size(); c++) {
                                        String cityName = options1Items.get(i).getCityList().get(c).getName();
                                        options2Items_01.add(cityName);

                                        ArrayList<String> city_AreaList = new ArrayList<>();

                                        // Only the placeholder city has no area list, so it gets a
                                        // single empty-string area that keeps every wheel position
                                        // filled. Real cities always have at least the
                                        // placeholder.
                                        if ((options1Items.get(i).getCityList().get(c).getArea() != null) && (options1Items.get(i).getCityList().get(c).getArea().size() != 0)) {
                                            city_AreaList.addAll(options1Items.get(i).getCityList().get(c).getArea());
                                        } else {
                                            city_AreaList.add("");
                                        }
                                        options3Items_01.add(city_AreaList);
                                    }
                                    options2Items.add(options2Items_01);
                                    options3Items.add(options3Items_01);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps each object in the response's data array to an Entity0 with Gson. An empty response, or
     * a missing or empty data array, gives an empty list. Any exception during parsing is printed
     * and the entries parsed so far are returned.
     */
    public List<MapSourceActivity.Entity0> parserResponse0(String response) {
        List<MapSourceActivity.Entity0> list = new ArrayList<MapSourceActivity.Entity0>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(response)) {
            return list;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) return list;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                String jsonObj = object.toString();
                list.add(gson.fromJson(jsonObj, MapSourceActivity.Entity0.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Opens a three-wheel picker for province, city and area, preselected to the last choice. On
     * confirm it stores the names, updates the region label and sets districtCode.
     */
    private void showChooseDialog() {
        // Returns silently until the region list has been loaded.
        if (options1Items.size() == 0) return;

        int provinceIndex = 0;
        int areaIndex = 0;
        int cityIndex = 0;

        // Preselect the previously chosen province, city and district
        for (int m = 0; m < options1Items.size(); m++) {
            // Indices start at 0, so if nothing has been chosen yet or no name matches, the picker
            // opens on the first province with the placeholder city and area.
            if ((province.equals(options1Items.get(m).getName()))) {
                for (int n = 0; n < options2Items.get(m).size(); n++) {
                    if (city.equals(options2Items.get(m).get(n))) {
                        for (int l = 0; l < options3Items.get(m).get(n).size(); l++) {
                            if (district.equals(options3Items.get(m).get(n).get(l))) {
                                areaIndex = l;
                            }
                        }
                        // cityIndex is set for a matching city whether or not the district
                        // matched; if it did not, areaIndex stays at 0.
                        cityIndex = n;
                    }
                }
                provinceIndex = m;
            }
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                district = options3Items.get(options1).get(options2).get(options3);

                // The placeholder is stripped from the label, so a pick of province P with the
                // placeholder city, whose area is the empty string, reads as just P.
                tv_ssq.setText((province + city + district).replace("\u5168\u90e8", ""));

                // Look up the code of the most specific selected region in the tree, by the picked
                // indices, so a name that also occurs elsewhere gives this place's code. Index 0 of
                // the city and area wheels is the placeholder.
                if (options3 > 0) {
                    // For example, options1 = 2, options2 = 3 and options3 = 1 read area 0 of city
                    // 2 of province 2.
                    adcode = mDataList0.get(options1).getCityList().get(options2 - 1).getAreaList().get(options3 - 1).getCode();
                    districtCode = adcode;
                }

                // If the area wheel is on the placeholder, the city's code is used instead.
                if ((district.equals("\u5168\u90e8"))) {
                    // options3 is 0 here, so the first check was skipped. This only applies to a
                    // real city, because the placeholder city's only area is the empty string.
                    adcode = mDataList0.get(options1).getCityList().get(options2 - 1).getCode();
                    districtCode = adcode;
                }

                // When the city is the placeholder, its only area is "", and the province's code
                // is used.
                if ((city.equals("\u5168\u90e8"))) {
                    adcode = mDataList0.get(options1).getCode();
                    districtCode = adcode;
                }
            }
        }).setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)
                .setLineSpacingMultiplier(2f)
                .setTypeface(MyJavaUtils.getTypeface(this))
                .setContentTextSize(13)
                .build();

        // The three lists must keep the same shape, because the picker reads options2Items and
        // options3Items at the province and city indices of options1Items.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        // Applies the indices found above so the wheels start on the previous choice.
        pvOptions.setSelectOptions(provinceIndex, cityIndex, areaIndex);
        pvOptions.show();
    }


}
