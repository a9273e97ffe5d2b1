/*
 * Stand-in for the Tencent SMS billing SDK's pre-billing answer (com.tencent.webnet.PreSMSReturn),
 * which cannot be had: whether a billing point can be paid by SMS, and the text to show the player.
 */
package com.tencent.webnet;

public class PreSMSReturn
{
	public boolean m_bSuccess;
	public String m_contents;
}
