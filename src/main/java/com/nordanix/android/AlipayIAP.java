package com.nordanix.android;

/**
 * Alipay payments. The Alipay plugin, which com.nordanix.android.alipay configures, is not
 * rebuilt: purchases run as in GluGoogleIAP and end unpaid. Alipay has no provider id of its own
 * in IAP, so it takes IAP_PROVIDER_NONE's ("test" market, IAP_MASK_NONE).
 */
public class AlipayIAP extends GluGoogleIAP
{
	public AlipayIAP()
	{
		super(null);
		m_variant = IAP.IAP_PROVIDER_NONE;
		m_serviceName = "Alipay";
	}
}
