/*
 * Stand-in for the Tapjoy SDK's virtual good record (com.tapjoy.VGStoreItem), which cannot be had: the
 * app only names the type in an unused callback.
 */
package com.tapjoy;

public class VGStoreItem
{
}
