/*
 * Stand-in for the Tencent SMS billing SDK (com.tencent.webnet.WebNetInterface), which cannot be had.
 * It sends no SMS and answers unpaid: a billing point can be prepared once a WebNetEvent is set,
 * and SMSBillingPoint then reports the billing as refused through SendSMSCB.
 * Test code alone may set sm_paid to see the paid answer.
 */
package com.tencent.webnet;

import android.app.Activity;

public class WebNetInterface
{
	private static final int SMS_BILLING_PAID = 1040;
	private static final int SMS_BILLING_REFUSED = 1042;

	public static boolean sm_paid = false;

	private static WebNetEvent sm_event = null;

	/** No SMS is sent, so the stand-in needs no activity. */
	public static void SetCurActivity(Activity activity)
	{
	}

	public static void SetWebNetEvent(WebNetEvent event)
	{
		sm_event = event;
	}

	public static void Destroy()
	{
		sm_event = null;
	}

	public static PreSMSReturn PreSMSBillingPoint(int billingPoint)
	{
		PreSMSReturn ret = new PreSMSReturn();
		ret.m_bSuccess = sm_event != null && billingPoint > 0;
		if (ret.m_bSuccess)
			ret.m_contents = "Billing point " + billingPoint + ": pay by sending one SMS?";
		return ret;
	}

	public static void SMSBillingPoint(int billingPoint, String mark)
	{
		if (sm_event != null)
			sm_event.SendSMSCB(sm_paid && PreSMSBillingPoint(billingPoint).m_bSuccess ? SMS_BILLING_PAID : SMS_BILLING_REFUSED, mark);
	}
}
