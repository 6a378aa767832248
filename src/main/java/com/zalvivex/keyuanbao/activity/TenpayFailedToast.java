/*
 * Runnable that shows the same payment-failed toast as AlipayFailedToast on the given
 * BuyMemberActivity.
 */
package com.zalvivex.keyuanbao.activity;

class TenpayFailedToast implements Runnable {
    final BuyMemberActivity activity;

    TenpayFailedToast(BuyMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
          activity.showToast("支付失败，请检查");
    }
}
