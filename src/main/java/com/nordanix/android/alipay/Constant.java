/*
 * Holds the payment service endpoint as a single static string.
 */
package com.nordanix.android.alipay;

public class Constant {

	public static final String server_url = "https://msp.alipay.com/x.htm";
}
