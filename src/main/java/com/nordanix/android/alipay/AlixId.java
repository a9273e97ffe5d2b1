/*
 * Integer request codes that distinguish payment operations.
 */
package com.nordanix.android.alipay;

public final class AlixId {
	/**
	 * Each code is this base plus an offset, so changing the base shifts both codes.
	 */
	public final static int BASE_ID = 0x0;

	/** 完整支付。 */
	public final static int RQF_PAY = BASE_ID + 1;

	/** 检测安装支付控件。 */
	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
}
