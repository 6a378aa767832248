package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseActivity;
import com.zalvivex.keyuanbao.dao.MapInfoDaoUtil;
import com.zalvivex.keyuanbao.dao.MapInfoEntity;

/**
 * Shows one company row of a record (extra "ID", the row's local id): name, phone, address and the
 * fields kept in its legal representative text ("representative-status-scope"). Non-members see
 * the phone masked, as in the record list.
 */
public class EnterpriseDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_detail);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        MapInfoEntity e = new MapInfoDaoUtil(this).queryMapInfoEntityById(Long.valueOf(getIntent().getStringExtra("ID")));
        TextView info = findViewById(R.id.tv_info);
        if (e == null) {
            info.setText("暂无数据");
            return;
        }
        String phone = e.getPhone();
        if (AppDataCache.getInstance().getString("is_vip").equals("0") && phone.length() > 7) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        String[] rep = (e.getLegalRepresentative() + "--").split("-", -1);
        info.setText("企业名称：" + e.getStoreName() + "\n联系电话：" + phone + "\n地址：" + e.getAddress()
                + "\n法定代表人：" + rep[0] + "\n经营状态：" + rep[1] + "\n经营范围：" + rep[2]
                + "\n注册资本：" + e.getRegisteredCapital() + "\n成立时间：" + e.getRegisterDate());
    }
}
