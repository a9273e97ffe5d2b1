/*
 * Stand-in for the Tapjoy SDK's points callback (com.tapjoy.TapjoyNotifier), which cannot be had.
 */
package com.tapjoy;

public interface TapjoyNotifier
{
	void getUpdatePoints(String currencyName, int pointTotal);
	void getUpdatePointsFailed(String error);
}
