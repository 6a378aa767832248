/*
 * Runnable that shows the payment-failed toast on the given BuyMemberActivity when it runs.
 */
package com.zalvivex.keyuanbao.activity;

class AlipayFailedToast implements Runnable {
    final BuyMemberActivity activity;

    AlipayFailedToast(BuyMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
          activity.showToast("支付失败，请检查");
    }
}
