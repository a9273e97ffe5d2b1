/*
 * Stand-in for the IAP inventory host (the Glu-IAP-Inventory-URL setting): it answers the game's
 * product list as the JSON IAP.getDataFromServer parses, for the market named by the "market"
 * query parameter ("google" when none is given).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public class InventoryHandler implements HttpHandler
{
	public static final String CONTEXT = "/iap/";

	/** Product id, US price and name of each item the game sells. */
	private static final String[][] PRODUCTS = {
		{ "com.nordanix.bounty.SOFT_CASH_01", "1.99", "Pile of Cash" },
		{ "com.nordanix.bounty.SOFT_CASH_02", "4.99", "Bag of Cash" },
		{ "com.nordanix.bounty.SOFT_CASH_03", "9.99", "Case of Cash" },
		{ "com.nordanix.bounty.SOFT_CASH_04", "19.99", "Crate of Cash" },
		{ "com.nordanix.bounty.SOFT_CASH_05", "49.99", "Vault of Cash" },
		{ "com.nordanix.bounty.HARD_SILVER_CARD", "1.99", "Silver Card" },
		{ "com.nordanix.bounty.HARD_STANDARD_CARD", "4.99", "Standard Card" },
		{ "com.nordanix.bounty.HARD_CLASSIC_CARD2", "9.99", "Classic Card" },
		{ "com.nordanix.bounty.HARD_PREMIUM_CARD", "19.99", "Premium Card" },
		{ "com.nordanix.bounty.HARD_GOLD_CARD", "49.99", "Gold Card" },
		{ "com.nordanix.bounty.HARD_PLATINUM_CARD", "99.99", "Platinum Card" },
	};

	public void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> p = StubServer.params(ex);
		String market = p.containsKey("market") ? p.get("market") : "google";
		StringBuilder json = new StringBuilder("{\"game\":\"bounty\",\"market\":\"" + market + "\",\"products\":[");
		for (int i = 0; i < PRODUCTS.length; ++i)
			json.append(i == 0 ? "" : ",").append("{\"product\":\"" + PRODUCTS[i][0] + "\",\"price_us\":\"" + PRODUCTS[i][1] + "\",\"name\":\"" + PRODUCTS[i][2] + "\"}");
		StubServer.send(ex, 200, "application/json", json.append("]}").toString().getBytes("UTF-8"));
	}
}
