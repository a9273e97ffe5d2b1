/*
 * Polls the recharge status of a submitted card, reading serialNo, orderId, waitTime and the
 * callback directly from its CommitUI. Codes 00000, 00201 and 00202 remove the stored order and
 * end the task, and 00000 also fires payCommitCallback. After nine 00205 replies, the pending
 * serial and order numbers are moved from shared preferences into ChargeStore, where
 * OrderQueryTask checks them again later.
 */
package com.norvavel.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地充值卡轮询查询计时
 */
final class CommitPollTask implements Runnable {
    private CommitUI owner;

    CommitPollTask(CommitUI owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Activity activity = owner.activity;
        // i scales each wait. With waitTime 3 the waits are 3 s, 6 s, 9 s and so on while 00205
        // keeps coming back.
        int i = 1;
        for (; ; ) {
            try {
                // waitTime is in seconds and is converted to milliseconds here.
                Thread.sleep(owner.waitTime * 1000 * i);

                StringPair para = new StringPair(owner.serialNo, "1.0");

                String ret = owner.queryClient.checkRecharge(para);
                String code = CommitUI.parseReturnCode(ret);
                // 充值成功
                if ("00000".equals(code)) {
                    ChargeStore.getInstance(activity);
                    ChargeStore.deleteCharge(owner.orderId);
                    SdkLog.logError("DBTest", "成功删除订单");
                    owner.successCallback.payCommitCallback(owner.orderId, owner.serialNo);
                    return;
                } else if ("00201".equals(code)) {
                    ChargeStore.getInstance(activity);
                    SdkLog.logError("DBTest", "成功删除订单");
                    ChargeStore.deleteCharge(owner.orderId);
                    return;
                } else if ("00202".equals(code)) {
                    ChargeStore.getInstance(activity);
                    SdkLog.logError("DBTest", "成功删除订单");
                    ChargeStore.deleteCharge(owner.orderId);
                    return;
                }
                // 继续轮询
                else if ("00205".equals(code)) {
                    i++;
                }
                // i starts at 1 and only 00205 raises it, so it reaches 10 after nine such
                // replies. Any other unmatched code repeats the same wait.
                if (i == 10) {
                    // 插入数据库
                    ChargeStore.getInstance(activity);
                    // These keys are the ones CommitUI writes when status is 0. Empty strings are
                    // read if they are absent.
                    SharedPreferences sharedPrefer = activity.getSharedPreferences("payAndReg_info", Context.MODE_PRIVATE);
                    String rechargeSerialNo = sharedPrefer.getString("rechargeSerialNo", "");
                    SdkLog.logError("DBtest", "rechargeSerialNo:" + rechargeSerialNo);
                    String curOrderId = sharedPrefer.getString("CurOrderId", "");
                    SdkLog.logError("DBtest", "CurOrderId:" + curOrderId);
                    ChargeStore.insertCharge(rechargeSerialNo, curOrderId);
                    SdkLog.logError("DBtest", "成功插入数据到数据库");

                    // Both keys are cleared after the insert, so the same pair is not stored again
                    // from preferences.
                    sharedPrefer.edit().putString("CurOrderId", "").commit();
                    sharedPrefer.edit().putString("rechargeSerialNo", "").commit();
                    return;
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the loop goes on to the next wait.
                e.printStackTrace();
            }
        }
    }
}
