/*
 * Stand-in for the Tapjoy SDK's virtual goods store (com.tapjoy.TJCVirtualGoods), which cannot be had:
 * only its download callback, which the app implements.
 */
package com.tapjoy;

public class TJCVirtualGoods
{
	public interface TapjoyDownloadListener
	{
		void onDownLoad(VGStoreItem downloadItem);
	}
}
