package com.zalvivex.keyuanbao.activity;

/** The group SMS hub's 充值记录 entry: a plain screen with its title and a back button. */
public class SmsRechargeListActivity extends PlainActivity {
}
