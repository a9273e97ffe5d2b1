/*
 * Stand-in for the Tencent SMS billing SDK's callback interface (com.tencent.webnet.WebNetEvent),
 * which cannot be had: WebNetInterface reports each SMS billing's outcome through it.
 */
package com.tencent.webnet;

public interface WebNetEvent
{
	boolean SendSMSCB(int event, String mark);
}
