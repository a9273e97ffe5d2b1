package com.norvavel.gpointpayment;

/**
 * 支付结果回调, 由调用支付SDK的游戏实现
 */
public interface PaySuccessCallback {
    /** 充值卡订单充值成功 */
    void payCommitCallback(String orderId, String serialNo);

    /** 支付成功 */
    void psCallback(String detail, String recordId);

    /** 连接服务器失败 */
    void ConnectionFailedCallBack(String step);

    /** 用户退出支付 */
    void payExitCallback(Object arg);
}
