/*
 * Stand-in for the ShenZhouFu prepaid card server (the Glu-ShenZhouFu-Server setting). Answers are
 * "code:text" lines as ShenZhouFu reads them. payRequest checks the card form and answers unpaid:
 * the card is refused ("403"). Test code alone may set sm_paid; a card is then accepted with a new
 * order id ("200:orderId"), which gda reports as paid, after sm_pendingPolls polls that answer pending.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ShenZhouFuHandler implements HttpHandler
{
	public static final String CONTEXT = "/szf/";

	public static boolean sm_paid = false;
	public static int sm_pendingPolls = 0;

	private static final Set<String> sm_paidOrders = new HashSet<String>();
	private static final Map<String, Integer> sm_polls = new HashMap<String, Integer>();
	private static int sm_orderCount = 0;

	public void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> p = StubServer.params(ex);
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/payRequest"))
			StubServer.sendText(ex, payRequest(p));
		else if (path.endsWith("/gda"))
			StubServer.sendText(ex, gda(p.get("orderId")));
		else
			StubServer.send(ex, 404, "text/plain", new byte[0]);
	}

	private static synchronized String gda(String orderId)
	{
		if (!sm_paidOrders.contains(orderId))
			return "404:unknown order";
		return sm_polls.merge(orderId, 1, Integer::sum) > sm_pendingPolls ? "200:" + orderId : "201:pending";
	}

	private static synchronized String payRequest(Map<String, String> p)
	{
		String sn = p.get("sn"), pd = p.get("pd");
		if (sn == null || sn.length() == 0 || pd == null || pd.length() == 0 || !String.valueOf(p.get("cardType")).matches("[012]"))
			return "400:bad card form";
		int payMoney, cardMoney;
		try
		{
			payMoney = Integer.parseInt(p.get("payMoney"));
			cardMoney = Integer.parseInt(p.get("cardMoney"));
		}
		catch (NumberFormatException e)
		{
			return "400:bad amount";
		}
		// the card's face value is in yuan, the price in fen
		if (cardMoney * 100 < payMoney)
			return "402:card value " + cardMoney + " below price " + payMoney / 100;
		if (!sm_paid)
			return "403:card refused";
		String orderId = "SZF" + (++sm_orderCount);
		sm_paidOrders.add(orderId);
		return "200:" + orderId;
	}
}
