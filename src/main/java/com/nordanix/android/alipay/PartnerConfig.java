/*
 * Static merchant settings for payment: the partner ID, the signing keys, the seller ID and the
 * plugin file name.
 */
package com.nordanix.android.alipay;

/**
 * These are compile-time constants, so other classes inline them and must be recompiled after a
 * change.
 */
public class PartnerConfig {

	/**
	 * 合作者身份ID
	 */
	public final static String PARTNER = "YOUR_PARTNER_ID";
	/**
	 * 商户的私钥
	 */
	public final static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	/**
	 * 支付宝的公钥
	 */
	public final static String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8LrRxC9pxnpu68BD5WIgGqc2ghJQoAH7yOE4R aw4LSo3mdzy8+Z/AqKo/Xqo5YyOwTz6KPZLJSD4X764wTfVufkcNMdIXqlfw4RZknr/Jl9arIsBU OxQZd3+VybSHSwCh9iII3xqW2OokVFLZA8wJt7vRPC3RnMBTtIB7lTrJlQIDAQAB";

	// 合作商家的seller_id
	public final static String SELLER = PARTNER;

	public final static String ALIPAY_PLUGIN_NAME = "alipay_plugin.apk";
}
