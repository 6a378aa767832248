/*
 * Shows a two-tab market screen: a paged, searchable list of posts from Config.GetPopTypeList and
 * a grid of firms from Config.GetFirmAll, each requested by an OkHttp POST carrying the cached
 * session id. The tabs, the search button and the pull gestures set requestType and currentPage
 * and then call GetPopTypeList. Its reply is parsed on the UI thread into mDataList1, which backs
 * MyAdapter1 on the list view. GetFirmAll fills mDataList3 behind MyAdapter3 in the grid, saves
 * that list with Hawk, and records the session id it sent so that onResume can ask again once a
 * new session exists. In both replies, result code "06" or "03" opens LoginActivity, and only "01"
 * changes the data.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.hawk.Hawk;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalvivex.keyuanbao.Config;
import com.zalvivex.keyuanbao.GlideApp;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseWorkerFragment;
import com.zalvivex.keyuanbao.utils.JsonFormat;
import com.zalvivex.keyuanbao.utils.MyJavaUtils;
import com.zalvivex.keyuanbao.utils.StringUtil;

import java.io.IOException;
import java.io.Serializable;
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

/**
 * Keeps the view references, the three data lists and the paging state that the click handler, the
 * refresh listener and both network callbacks share. All of these are set in onCreateView, so
 * onClick, onResume and the request methods rely on it having run first.
 */
public class MainFiveFragment extends BaseWorkerFragment implements View.OnClickListener {

    View view;
    EditText etEdittext;
    TextView tvTab1;
    TextView tvTab2;
    ListView lv_listView;

    /**
     * Posts for the current tab and search, grown one page at a time. It is cleared only when a
     * reply for page 1 arrives. MyAdapter1 holds this same instance, so items added here appear
     * once setPhotos redraws.
     */
    ArrayList<Entity1> mDataList1;
    MyAdapter1 myAdapter1;

    ArrayList<Entity2> mDataList2;
    MyAdapter2 myAdapter2;

    /**
     * Firms shown in the grid, replaced as a whole by each "01" reply to GetFirmAll. Whether it is
     * empty decides if onResume requests the firms again.
     */
    ArrayList<Entity3> mDataList3;
    /**
     * Session id sent with the latest GetFirmAll request. It is recorded when the request is
     * built, not when the reply comes back, and onResume compares it with the current session id.
     */
    private String firmSessionId;
    MyAdapter3 myAdapter3;

    /**
     * Next page to request, starting at 1. Tab changes, search and pull-to-refresh reset it to 1,
     * and a "01" reply with at least one item adds one. Example: after page 1 and page 2 both
     * return items, it holds 3, so load-more asks for page 3.
     */
    int currentPage = 1;
    SmartRefreshLayout refreshlayout2;
    /**
     * Sent as the "type" form field: the first tab sets 1 and the second sets 2, which the
     * request's inline note names supply and demand markets.
     */
    int requestType = 1;
    /**
     * Text inside the second list header. It is shown only when mDataList1 is still empty after a
     * "01" reply, and hidden as soon as the list holds a post.
     */
    TextView tv_headview3;
    GridView gvGridView;

    /**
     * One post, built by Gson from an element of the reply's "data" array. Gson matches JSON keys
     * to these field names, so keys such as firm_name, logo_img or create_time must keep exactly
     * these spellings. The image field holds comma-separated picture URLs, and type picks the
     * market label in MyAdapter1.
     */
    public class Entity1 implements Serializable {

        private String firm_id;
        private String firm_name;
        private String name;
        private String popularize_id;
        private String status;

        public String getFirm_id() {
            return firm_id;
        }

        public void setFirm_id(String firm_id) {
            this.firm_id = firm_id;
        }

        public String getFirm_name() {
            return firm_name;
        }

        public void setFirm_name(String firm_name) {
            this.firm_name = firm_name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPopularize_id() {
            return popularize_id;
        }

        public void setPopularize_id(String popularize_id) {
            this.popularize_id = popularize_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Comma-separated picture URLs. MyAdapter1 shows the first nine as thumbnails and passes
         * all of them to the preview.
         */
        private String image;
        private String thumbnail;


        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        private String create_time;


        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * 1 labels the row as supply and 2 as demand. No other value sets any label text.
         */
        private int type;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLogo_img() {
            return logo_img;
        }

        public void setLogo_img(String logo_img) {
            this.logo_img = logo_img;
        }

        public int getIs_city() {
            return is_city;
        }

        public void setIs_city(int is_city) {
            this.is_city = is_city;
        }


        private String content;
        private String logo_img;
        private int is_city;
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    public class Entity2 implements Serializable {

    }

    /**
     * One firm, built by Gson from an element of the GetFirmAll "data" array with fields matched
     * by name. Lists of these are written to Hawk, and the class implements Serializable.
     */
    public class Entity3 implements Serializable {

        private String create_time;
        private String firm_name;
        private String icon;
        private int sort;
        private String firm_id;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getFirm_name() {
            return firm_name;
        }

        public void setFirm_name(String firm_name) {
            this.firm_name = firm_name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getFirm_id() {
            return firm_id;
        }

        public void setFirm_id(String firm_id) {
            this.firm_id = firm_id;
        }
    }

    /**
     * Inflates the layout, wires the click targets and the two list headers, and creates empty
     * lists and adapters. It then starts both requests. The grid adapter is attached here, but the
     * list adapter is attached only when a reply for page 1 arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mainfive, null);
        refreshlayout2 = view.findViewById(R.id.refreshlayout2);
        etEdittext = view.findViewById(R.id.et_edittext);
        tvTab1 = view.findViewById(R.id.tv_tab1);
        tvTab2 = view.findViewById(R.id.tv_tab2);

        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);
        view.findViewById(R.id.tv_right).setOnClickListener(this);
        view.findViewById(R.id.ll_lxkf).setOnClickListener(this);
        view.findViewById(R.id.tv_search).setOnClickListener(this);

        lv_listView = view.findViewById(R.id.lv_listView);
        // The two headers sit above the post rows. ListView counts headers in item positions, so
        // post rows start at position 2 for any item click handler.
        View headView2 = inflater.inflate(R.layout.view_head2, null);
        View headView3 = inflater.inflate(R.layout.view_head3, null);
        tv_headview3 = (TextView) headView3.findViewById(R.id.tv_headview3);
        lv_listView.addHeaderView(headView2);
        lv_listView.addHeaderView(headView3);

        // Looked up through this.view, the same root that was just inflated.
        gvGridView = this.view.findViewById(R.id.gv_GridView);
        mDataList1 = new ArrayList();
        mDataList2 = new ArrayList();
        mDataList3 = new ArrayList();
        myAdapter1 = new MyAdapter1(getActivity(), mDataList1);
        myAdapter2 = new MyAdapter2(getActivity(), mDataList1);
        myAdapter3 = new MyAdapter3(getActivity(), mDataList3);
        gvGridView.setAdapter(myAdapter3);
        // First request uses the default requestType 1, page 1, and the keyword field as it is
        // now, normally empty.
        GetPopTypeList();

        lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Pull-down resets to page 1, so the reply replaces the list. Load-more keeps currentPage,
        // which the last reply already advanced if it held items. If the last reply was empty,
        // load-more asks for that same page again.
        refreshlayout2.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                GetPopTypeList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                currentPage = 1;
                GetPopTypeList();
            }
        });

        // GetFirmAll stores the session id it sends in firmSessionId, which onResume checks later.
        GetFirmAll();

        gvGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid has no headers, so the tapped position indexes mDataList3 directly.
                startActivity(new Intent(getActivity(),
                        MarketTypeActivity.class)
                        .putExtra("Name", mDataList3.get(position).getFirm_name())
                        .putExtra("firm_id", mDataList3.get(position).getFirm_id()));
            }
        });
        return this.view;
    }

    /**
     * Grid adapter that draws one firm icon and name per cell from the list it was given.
     * setPhotos swaps in a list and redraws the grid.
     */
    public class MyAdapter3 extends BaseAdapter {

        private Context mContext;
        private List<Entity3> mDataList_;

        public MyAdapter3(Context mContext, List<Entity3> mDataList_) {
            this.mContext = mContext;
            this.mDataList_ = mDataList_;
        }

        public void setPhotos(List<Entity3> mDataList_) {
            this.mDataList_ = mDataList_;
            notifyDataSetChanged();//通知ListView，数据已发生改变
        }

        @Override
        public int getCount() {
            // A null list counts as zero cells, so getView is never called for it.
            return mDataList_ == null ? 0 : mDataList_.size();//ListView的条目数
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A cell is inflated only when the grid offers no view to recycle. Otherwise the
            // holder stored on the view's tag is reused, so every new cell must get its tag here.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_firm, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Glide loads the icon URL asynchronously. Calling into on a recycled ImageView
            // replaces any load still pending for the cell's earlier firm.
            GlideApp.with(mContext).load(mDataList_.get(position).getIcon()).into(viewHolder.ivIcon);

            viewHolder.tvFirmName.setText(mDataList_.get(position).getFirm_name());

            return convertView;
        }

        class ViewHolder {
            ImageView ivIcon;
            TextView tvFirmName;

            ViewHolder(View view) {
                ivIcon = view.findViewById(R.id.iv_icon);
                tvFirmName = view.findViewById(R.id.tv_firm_name);

            }
        }
    }

    /**
     * Turns the reply's "data" array into Entity1 objects. Empty input, a missing or empty array,
     * and malformed JSON all give an empty list. If an exception is thrown partway, the items read
     * so far are kept. Example: {"data":[{"name":"a"},{"name":"b"}]} gives two posts.
     */
    public List<Entity1> parserResponse1(String json) {
        List<Entity1> dataList = new ArrayList();
        Gson gson = new Gson();
        JSONObject jsonObject;
        JSONArray jsonArray;
        Entity1 item;
        if (StringUtil.isEmpty(json)) {
            return dataList;
        }
        try {
            jsonObject = new JSONObject(json);
            jsonArray = jsonObject.optJSONArray("data");
            if (null == jsonArray || 0 == jsonArray.length()) {

            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is turned back into a string and read by Gson. A
                    // non-object element yields null here, which throws and stops the loop with
                    // the earlier items kept.
                    item = gson.fromJson(jsonArray.optJSONObject(i).toString(), Entity1.class);
                    dataList.add(item);
                    item = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Reads the reply's "data" array into Entity1 objects by the same steps and with the same
     * empty and error results as parserResponse1.
     */
    public List<Entity1> parserResponse2(String json) {
        List<Entity1> dataList = new ArrayList();
        Gson gson = new Gson();
        JSONObject jsonObject;
        JSONArray jsonArray;
        Entity1 item;
        if (StringUtil.isEmpty(json)) {
            return dataList;
        }
        try {
            jsonObject = new JSONObject(json);
            jsonArray = jsonObject.optJSONArray("data");
            if (null == jsonArray || 0 == jsonArray.length()) {

            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = gson.fromJson(jsonArray.optJSONObject(i).toString(), Entity1.class);
                    dataList.add(item);
                    item = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Reads the GetFirmAll reply's "data" array into Entity3 objects. Empty, missing or malformed
     * input gives an empty list, and items parsed before an exception are kept.
     */
    public List<Entity3> parserResponse3(String json) {
        List<Entity3> dataList = new ArrayList();
        Gson gson = new Gson();
        JSONObject jsonObject;
        JSONArray jsonArray;
        Entity3 item;
        if (StringUtil.isEmpty(json)) {
            return dataList;
        }
        try {
            jsonObject = new JSONObject(json);
            jsonArray = jsonObject.optJSONArray("data");
            if (null == jsonArray || 0 == jsonArray.length()) {

            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = gson.fromJson(jsonArray.optJSONObject(i).toString(), Entity3.class);
                    dataList.add(item);
                    item = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Post rows show a logo, name, phone, content, time, firm name, market label and up to nine
     * pictures in three rows of three. The second and third rows appear only when the post has at
     * least four or seven pictures.
     */
    public class MyAdapter1 extends BaseAdapter {
        private Context mContext;
        private List<Entity1> mDataList_;

        public MyAdapter1(Context mContext, List<Entity1> mDataList_) {
            this.mContext = mContext;
            this.mDataList_ = mDataList_;
        }

        public void setPhotos(List<Entity1> mDataList_) {
            this.mDataList_ = mDataList_;
            notifyDataSetChanged();//通知ListView，数据已发生改变
        }

        @Override
        public int getCount() {
            return mDataList_ == null ? 0 : mDataList_.size();//ListView的条目数
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row arrives with its holder on the tag. Every field is rebound below,
            // because the row still shows the data of whichever post last used it.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop1, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            GlideApp.with(mContext).load(mDataList_.get(position).getLogo_img()).into(viewHolder.ivLogoImg);
            viewHolder.tvName.setText(mDataList_.get(position).getName());
            viewHolder.tvPhone.setText(mDataList_.get(position).getPhone());
            viewHolder.tvContent.setText(mDataList_.get(position).getContent());
            viewHolder.tvTime.setText(mDataList_.get(position).getCreate_time());
            viewHolder.firmName.setText(mDataList_.get(position).getFirm_name());
            // Each text view gets the typeface from MyJavaUtils.getTypeface again on every bind.
            viewHolder.tvName.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvPhone.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvContent.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvTime.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvType.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.firmName.setTypeface(MyJavaUtils.getTypeface(mContext));
            // Both extra picture rows start hidden on each bind, so a recycled row from a post
            // with many pictures does not stay expanded. The fourth and seventh pictures open them
            // again.
            viewHolder.llLinearLayout2.setVisibility(View.GONE);
            viewHolder.llLinearLayout3.setVisibility(View.GONE);
            if (mDataList_.get(position).getType() == 1) {//1供应 2需求
                viewHolder.tvType.setText("#供应市场");
            } else if (mDataList_.get(position).getType() == 2) {
                viewHolder.tvType.setText("#需求市场");
            }

            // A recycled row keeps the previous item's thumbnails and taps, so all nine are
            // cleared before this item's pictures are placed.
            ImageView[] thumbs = {viewHolder.imageView1, viewHolder.imageView2, viewHolder.imageView3,
                    viewHolder.imageView4, viewHolder.imageView5, viewHolder.imageView6,
                    viewHolder.imageView7, viewHolder.imageView8, viewHolder.imageView9};
            for (ImageView thumb : thumbs) {
                GlideApp.with(mContext).clear(thumb);
                thumb.setOnClickListener(null);
            }
            // Only a non-empty image string is split. With null or "", all nine thumbnails stay
            // cleared and have no click handler.
            if (mDataList_.get(position).getImage() != null && mDataList_.get(position).getImage().length() > 0) {
                // String.split drops trailing empty parts. Example: "a.jpg,b.jpg,c.jpg,d.jpg"
                // gives four parts, so slots one to four load, the second row opens because length
                // > 3, and the third row stays hidden. "a,b," gives two parts.
                String strings[] = mDataList_.get(position).getImage().split(",");
                if (strings.length > 0)
                    GlideApp.with(mContext).load(strings[0]).into(viewHolder.imageView1);
                if (strings.length > 1)
                    GlideApp.with(mContext).load(strings[1]).into(viewHolder.imageView2);
                if (strings.length > 2)
                    GlideApp.with(mContext).load(strings[2]).into(viewHolder.imageView3);
                // A fourth picture needs the second row, so that row is made visible along with
                // the load.
                if (strings.length > 3) {
                    GlideApp.with(mContext).load(strings[3]).into(viewHolder.imageView4);
                    viewHolder.llLinearLayout2.setVisibility(View.VISIBLE);
                }
                if (strings.length > 4)
                    GlideApp.with(mContext).load(strings[4]).into(viewHolder.imageView5);
                if (strings.length > 5)
                    GlideApp.with(mContext).load(strings[5]).into(viewHolder.imageView6);
                // A seventh picture needs the third row, which is made visible here.
                if (strings.length > 6) {
                    GlideApp.with(mContext).load(strings[6]).into(viewHolder.imageView7);
                    viewHolder.llLinearLayout3.setVisibility(View.VISIBLE);
                }
                if (strings.length > 7)
                    GlideApp.with(mContext).load(strings[7]).into(viewHolder.imageView8);
                if (strings.length > 8)
                    GlideApp.with(mContext).load(strings[8]).into(viewHolder.imageView9);


                // Holds every split part, including any past the ninth, so the preview can page
                // through pictures that have no thumbnail.
                ArrayList<String> mDataList = new ArrayList<>();
                for (int k = 0; k < strings.length; k++) {
                    mDataList.add(strings[k]);
                }
                // Each thumbnail with a picture opens the preview at its own index in the same list,
                // 0 for the first through 8 for the ninth; errors from the preview are only printed.
                viewHolder.imageView1.setOnClickListener(new View.OnClickListener() { //点击图片
                    @Override
                    public void onClick(View v) {
                        try {
                            ImagePreview.getInstance().setContext(mContext).setImageList(mDataList).setIndex(0).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ImagePreview.getInstance().setContext(mContext).setImageList(mDataList).setIndex(1).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ImagePreview.getInstance().setContext(mContext).setImageList(mDataList).setIndex(2).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.imageView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ImagePreview.getInstance().setContext(mContext).setImageList(mDataList).setIndex(3).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.imageView5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ImagePreview.getInstance().setContext(mContext).setImageList(mDataList).setIndex(4).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.imageView6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ImagePreview.getInstance().setContext(mContext).setImageList(mDataList).setIndex(5).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.imageView7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ImagePreview.getInstance().setContext(mContext).setImageList(mDataList).setIndex(6).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.imageView8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ImagePreview.getInstance().setContext(mContext).setImageList(mDataList).setIndex(7).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.imageView9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ImagePreview.getInstance().setContext(mContext).setImageList(mDataList).setIndex(8).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Slots past the item's last picture stay empty and open nothing.
                for (int k = strings.length; k < thumbs.length; k++) {
                    thumbs[k].setOnClickListener(null);
                }
            }
            return convertView;
        }

        /**
         * Caches every view of a row on its tag so recycled rows skip the eighteen lookups.
         */
        class ViewHolder {

            RoundedImageView ivLogoImg;
            TextView tvName;
            TextView tvPhone;
            TextView tvContent;
            TextView tvTime;
            TextView tvType;
            ImageView imageView1;
            ImageView imageView2;
            ImageView imageView3;
            LinearLayout llLinearLayout2;
            LinearLayout llLinearLayout3;
            ImageView imageView4;
            ImageView imageView5;
            ImageView imageView6;
            ImageView imageView7;
            ImageView imageView8;
            ImageView imageView9;
            TextView firmName;

            ViewHolder(View view) {
                ivLogoImg = view.findViewById(R.id.iv_logo_img);
                tvName = view.findViewById(R.id.tv_name);
                tvPhone = view.findViewById(R.id.tv_phone);
                tvContent = view.findViewById(R.id.tv_content);
                tvTime = view.findViewById(R.id.tv_time);
                tvType = view.findViewById(R.id.tv_type);
                imageView1 = view.findViewById(R.id.imageView1);
                imageView2 = view.findViewById(R.id.imageView2);
                imageView3 = view.findViewById(R.id.imageView3);
                llLinearLayout2 = view.findViewById(R.id.ll_LinearLayout2);
                llLinearLayout3 = view.findViewById(R.id.ll_LinearLayout3);
                imageView4 = view.findViewById(R.id.imageView4);
                imageView5 = view.findViewById(R.id.imageView5);
                imageView6 = view.findViewById(R.id.imageView6);
                imageView7 = view.findViewById(R.id.imageView7);
                imageView8 = view.findViewById(R.id.imageView8);
                imageView9 = view.findViewById(R.id.imageView9);
                firmName = view.findViewById(R.id.firm_name);
            }
        }
    }

    /**
     * Inflates article rows and caches their four views on the tag, but binds no data, so each row
     * shows the layout's defaults.
     */
    public class MyAdapter2 extends BaseAdapter {
        private Context mContext;
        private List<Entity1> mDataList_;

        public MyAdapter2(Context mContext, List<Entity1> mDataList_) {
            this.mContext = mContext;
            this.mDataList_ = mDataList_;
        }

        public void setPhotos(List<Entity1> mDataList_) {
            this.mDataList_ = mDataList_;
            notifyDataSetChanged();//通知ListView，数据已发生改变
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mDataList_ == null ? 0 : mDataList_.size();//ListView的条目数
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_article, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }

        class ViewHolder {

            ImageView ivImageView;
            TextView tvContent;
            TextView tvShare;
            TextView tvBrowse;

            ViewHolder(View view) {
                ivImageView = view.findViewById(R.id.iv_ImageView);
                tvContent = view.findViewById(R.id.tv_content);
                tvShare = view.findViewById(R.id.tv_share);
                tvBrowse = view.findViewById(R.id.tv_browse);

            }
        }
    }

    /**
     * Sends a broadcast each time the fragment resumes, then decides whether the firm grid needs
     * another request.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The intent carries only the action string "black" and no extras.
        getActivity().sendBroadcast(new Intent("black"));
        // Firms asked for before a login came back 03/06: ask again once a new session exists.
        if (mDataList3.isEmpty() && !AppDataCache.getInstance().getSessionId().equals(firmSessionId)) {
            // GetFirmAll records the current session id before sending, so another resume before
            // the reply arrives does not send a second request under the same session.
            GetFirmAll();
        }
    }

    /**
     * Chooses the action by the id of the tapped view. Tab taps and search restart at page 1 so
     * the reply replaces the list instead of adding to it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab1:
                // setTextSize takes scaled pixels: the chosen tab grows to 20 and the other
                // shrinks to 15.
                tvTab1.setTextSize(20);
                tvTab2.setTextSize(15);
                requestType = 1;
                currentPage = 1;
                GetPopTypeList();
                break;
            case R.id.tv_tab2:
                tvTab2.setTextSize(20);
                tvTab1.setTextSize(15);
                requestType = 2;
                currentPage = 1;
                GetPopTypeList();
                break;

            // Opens MyReleaseActivity with no extras.
            case R.id.tv_right:
                startActivity(new Intent(getActivity(), MyReleaseActivity.class));
                break;
            // Opens PostBusinessActivity with no extras.
            case R.id.ll_lxkf:
                startActivity(new Intent(getActivity(), PostBusinessActivity.class));
                break;
            // Search keeps the current tab's requestType. GetPopTypeList reads the keyword from
            // etEdittext when it builds the form.
            case R.id.tv_search:
                currentPage = 1;
                hideKeyboard();
                GetPopTypeList();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the session id, type, page and optional keyword, and applies the reply on the UI
     * thread. Each call builds a new OkHttpClient into mOkHttpClient and sends its own request.
     * Earlier requests are not cancelled, so each reply is applied when it arrives, using the
     * currentPage value at that moment.
     */
    private void GetPopTypeList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builders = new FormBody.Builder();
        builders.add("session_id", AppDataCache.getInstance().getSessionId()); //会话id
        builders.add("type", "" + requestType);//1供应市场  2需求市场
        builders.add("currentPage", "" + currentPage);//当前页码
        // An empty field leaves "keywords" out of the form entirely rather than sending an empty
        // value.
        if (etEdittext.getText().toString().length() != 0) {
            builders.add("keywords", etEdittext.getText().toString());//搜索关键词
        }
        Request requests = new Request.Builder().url(Config.GetPopTypeList).post(builders.build()).build();
        // OkHttp runs these callbacks on a background thread. That is why both handlers switch to
        // the UI thread before touching refreshlayout2 or the list.
        mOkHttpClient.newCall(requests).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
                // A failed request ends the pull-to-refresh and load-more spinners as a reply does.
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshlayout2.finishRefresh();
                        refreshlayout2.finishLoadMore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as text on the background thread, before any check that the
                // fragment is still attached.
                final String str = response.body().string();
                JsonFormat.i("GetPopTypeList", JsonFormat.format(str));
                // If the fragment is detached or its activity is finishing, the reply is dropped,
                // and the spinners and list are left alone.
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The spinners stop before parsing, so they end even when the JSON is
                        // malformed or the code is not "01".
                        refreshlayout2.finishRefresh();
                        refreshlayout2.finishLoadMore();
                        JSONObject object;
                        try {
                            object = new JSONObject(str);
                            // Code "06" or "03" opens LoginActivity and skips the rest, leaving
                            // the list and currentPage unchanged.
                            if (object.optString("resultCode").equals("06") || object.optString("resultCode").equals("03")) {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                return;
                            }
                            if (object.optString("resultCode").equals("01")) {
                                // A page-1 reply clears the old posts and attaches the adapter
                                // again. Example: switching to tab 2 sets page 1, so its reply
                                // replaces the tab-1 posts.
                                if (currentPage == 1) {
                                    mDataList1.clear();
                                    lv_listView.setAdapter(myAdapter1);
                                }
                                // The reply is parsed here to append posts, and parsed again just
                                // below to count them. Both parses read the same string, so they
                                // return the same number.
                                mDataList1.addAll(parserResponse1(str));
                                myAdapter1.setPhotos(mDataList1);
                                // The page advances only when this reply held posts. Example: if
                                // page 3 comes back empty, currentPage stays 3 and the next
                                // load-more asks for page 3 again.
                                if (parserResponse1(str).size() > 0) {
                                    currentPage++;
                                }
                                // Runs only after a "01" reply, so a failure or a login redirect
                                // never changes whether the header text is visible.
                                if (mDataList1.size() > 0) {
                                    tv_headview3.setVisibility(View.GONE);
                                } else {
                                    tv_headview3.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Records the session id, posts only that id, and on "01" replaces the firm list, saves it
     * with Hawk and redraws the grid. On a failed request it only logs and shows a toast, because
     * it has no spinner to stop.
     */
    private void GetFirmAll() {
        // The id is recorded before sending, so a request that fails or returns no firms is tried
        // again only after the session id changes.
        firmSessionId = AppDataCache.getInstance().getSessionId();
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builders = new FormBody.Builder();
        builders.add("session_id", AppDataCache.getInstance().getSessionId()); //会话id
        Request requests = new Request.Builder().url(Config.GetFirmAll).post(builders.build()).build();
        mOkHttpClient.newCall(requests).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                JsonFormat.i("GetFirmAll", JsonFormat.format(str));
                // A reply that arrives after the fragment is detached or its activity is finishing
                // is dropped, leaving mDataList3 as it was.
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        JSONObject object;
                        try {
                            object = new JSONObject(str);
                            // After "06" or "03", mDataList3 stays empty, so once the user logs in
                            // and a new session id exists, onResume requests the firms again.
                            if (object.optString("resultCode").equals("06") || object.optString("resultCode").equals("03")) {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                return;
                            }
                            if (object.optString("resultCode").equals("01")) {
                                // Clearing and refilling keeps the same list instance that
                                // MyAdapter3 and onResume already refer to.
                                mDataList3.clear();
                                mDataList3.addAll(parserResponse3(str));
                                // Each "01" reply overwrites the value Hawk stores under the key
                                // "AllFirm" with the whole current firm list.
                                Hawk.put("AllFirm", mDataList3);
                                myAdapter3.setPhotos(mDataList3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the soft keyboard using the currently focused view's window token. It does nothing
     * when there is no input manager, when the window's softInputMode equals
     * SOFT_INPUT_STATE_HIDDEN, or when no view has focus.
     */
    public void hideKeyboard() {
        // Calls getActivity() without a null check, which only works while the fragment is
        // attached, as it is during onClick.
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
                manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
