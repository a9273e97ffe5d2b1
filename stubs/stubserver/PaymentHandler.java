/*
 * Stand-in for the payment SDK's billing server (tompayserverurl in assets/tompay.properties, one
 * path per PaymentRequest action, JSON replies as the SDK parses them) and its stats log
 * (tompaystatsurl, log.jsp on the same path). It answers unpaid: the balance is 0, so it covers no
 * product, a pay is refused and a prepaid card is never credited. Test code alone may set sm_paid;
 * the balance then covers every product, a card is credited at once and a late card order is
 * settled as paid. A card order is answered "still processing" (00205) for its first LATE_CHECKS
 * checks, the SDK's polling span, and then credited or refused as sm_paid says. Accounts (binding,
 * password, consumption records) and the offer notice are kept per user id while it runs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PaymentHandler implements HttpHandler
{
	public static final String CONTEXT = "/tompay/";

	public static boolean sm_paid = false;
	/** The SDK version the server offers; one other than the app's tompayversion offers an update. */
	public static String sm_latestVersion = "1.0";
	/** The query of every hit on the stats log. */
	public static final List<String> sm_statsLog = new CopyOnWriteArrayList<String>();

	private static final int PAID_BALANCE = 100000;
	private static final int LATE_CHECKS = 9;
	/** payId and price in fen, in the order the game indexes the products. */
	private static final String[][] PRODUCTS = { { "324", "800" }, { "331", "3000" }, { "333", "10000" }, { "322", "400" },
		{ "325", "3000" }, { "326", "5000" }, { "329", "400" }, { "330", "800" }, { "327", "10000" }, { "332", "5000" },
		{ "328", "20000" } };
	/** Card type and face value in fen. */
	private static final String[][] CARDS = { { "1", "5000" }, { "2", "3000" }, { "3", "10000" } };

	private static final Map<String, Integer> sm_orderChecks = new HashMap<String, Integer>();
	private static final Map<String, Map<String, String>> sm_accounts = new HashMap<String, Map<String, String>>();
	private static final Map<String, List<String>> sm_records = new HashMap<String, List<String>>();
	private static final Set<String> sm_noticeRead = new HashSet<String>();
	private static int sm_count = 0;

	public void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> p = StubServer.params(ex);
		String path = ex.getRequestURI().getPath();
		if (path.equals(CONTEXT + "log.jsp"))
		{
			sm_statsLog.add(String.valueOf(ex.getRequestURI().getRawQuery()));
			StubServer.sendText(ex, "ok");
		}
		else if (path.equals(CONTEXT + "update.apk"))
			StubServer.send(ex, 200, "application/vnd.android.package-archive", ("tompay " + sm_latestVersion).getBytes("UTF-8"));
		else
		{
			String reply = answer(path.substring(CONTEXT.length()), p, StubServer.BASE_URL);
			if (reply == null)
				StubServer.send(ex, 404, "text/plain", new byte[0]);
			else
				StubServer.sendText(ex, reply);
		}
	}

	private static synchronized String answer(String action, Map<String, String> p, String base)
	{
		String userId = String.valueOf(p.get("userId"));
		Map<String, String> account = sm_accounts.get(userId);
		if (account == null)
		{
			account = new HashMap<String, String>();
			account.put("ssoid", "");
			account.put("email", "");
			account.put("mobile", "");
			account.put("password", "");
			sm_accounts.put(userId, account);
		}
		int balance = sm_paid ? PAID_BALANCE : 0;
		if (action.equals("startup"))
			return json("resultcode", "00000", "appId", "app" + p.get("businessId"), "version", sm_latestVersion,
				"apkUrl", base + CONTEXT + "update.apk",
				"bindRewardHint", "<body>绑定您的手机号或Email,即可获得<font color=red>4</font>个G币.</body>",
				"unboundHint", "<body>您的帐号尚未绑定,绑定后即可获得G币奖励.</body>",
				"activatedHint", "<body>您的帐号已激活.</body>");
		if (action.equals("products"))
		{
			StringBuilder list = new StringBuilder();
			for (String[] product : PRODUCTS)
			{
				int price = Integer.parseInt(product[1]);
				list.append(list.length() == 0 ? "" : ",").append(json("payId", product[0], "price", product[1],
					"flowerPrice", String.valueOf(price / 20), "coinPrice", String.valueOf(price / 100)));
			}
			return "{\"resultcode\":\"00000\",\"currencyName\":" + quote("G币") + ",\"payTypes\":[\"2\"],\"goffer\":\"1\",\"gcoin\":\"1\",\"products\":["
				+ list + "]}";
		}
		if (action.equals("cards"))
		{
			StringBuilder list = new StringBuilder();
			for (String[] card : CARDS)
				list.append(list.length() == 0 ? "" : ",").append(json("type", card[0], "value", card[1],
					"coins", String.valueOf(Integer.parseInt(card[1]) / 100)));
			return "{\"currencyName\":" + quote("G币") + ",\"cards\":[" + list + "]}";
		}
		if (action.equals("userinfo"))
			return json("resultcode", "00000", "userId", userId, "mobile", account.get("mobile"), "email", account.get("email"),
				"balance", String.valueOf(balance), "ssoid", account.get("ssoid"),
				"isactive", account.get("ssoid").length() > 0 ? "1" : "0");
		if (action.equals("pay"))
		{
			int money = parse(p.get("payMoney"));
			boolean sms = "0x99000003".equals(p.get("payType"));
			if (money <= 0)
				return json("returnCode", "00200", "balance", String.valueOf(balance));
			if (!sm_paid)
				return json("returnCode", sms ? "00205" : "00107", "balance", String.valueOf(balance), "smsPort", sms ? "10660000" : "",
					"smsContent", sms ? "GB" + p.get("payId") + "#" + userId : "");
			String recordId = "R" + (++sm_count);
			List<String> records = sm_records.get(userId);
			if (records == null)
				sm_records.put(userId, records = new ArrayList<String>());
			records.add(json("payMoney", encode(String.valueOf(money)), "payDesc", encode("道具" + p.get("payId")),
				"payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return json("returnCode", "00000", "balance", String.valueOf(balance - money), "recordId", recordId,
				"smsPort", sms ? "10660000" : "", "smsContent", sms ? "GB" + p.get("payId") + "#" + userId : "");
		}
		if (action.equals("recharge"))
		{
			boolean known = false;
			for (String[] card : CARDS)
				known |= card[0].equals(p.get("cardType")) && card[1].equals(p.get("price"));
			if (!known)
				return json("returnCode", "00201");
			if (!String.valueOf(p.get("cardNo")).matches("\\d+") || !String.valueOf(p.get("cardPwd")).matches("\\d+"))
				return json("returnCode", "00103");
			String serialNo = "S" + (++sm_count);
			sm_orderChecks.put(serialNo, 0);
			return json("returnCode", "00000", "serialNo", serialNo, "orderId", p.get("orderId"), "isWait", "1", "waitTime",
				"0", "tomId", userId, "status", sm_paid ? "1" : "0");
		}
		if (action.equals("checkrecharge"))
		{
			Integer checks = sm_orderChecks.get(p.get("serialNo"));
			if (checks == null)
				return json("returnCode", "00203");
			sm_orderChecks.put(p.get("serialNo"), checks + 1);
			return json("returnCode", checks < LATE_CHECKS ? "00205" : sm_paid ? "00000" : "00202");
		}
		if (action.equals("goffer"))
			return json("resultcode", "00000", "infoTab", "账户信息", "gameTab", "免费游戏", "title", "粘手游戏");
		if (action.equals("notice"))
			return sm_noticeRead.add(userId) ? "1,1" : "0,0";
		if (action.equals("signup"))
		{
			String name = String.valueOf(p.get("account"));
			if (account.get("ssoid").length() > 0)
				return json("returnCode", name.contains("@") ? "00404" : "00402");
			account.put(name.contains("@") ? "email" : "mobile", name);
			account.put("password", String.valueOf(p.get("password")));
			account.put("ssoid", "sso" + userId);
			return json("returnCode", "00000");
		}
		if (action.equals("modifypwd"))
		{
			if (account.get("ssoid").length() == 0)
				return json("returnCode", "00405");
			if (!account.get("password").equals(p.get("oldPwd")))
				return json("returnCode", "00112");
			account.put("password", String.valueOf(p.get("newPwd")));
			return json("returnCode", "00000");
		}
		if (action.equals("resetpwd"))
			return json("resultcode", account.get("ssoid").length() > 0 ? "00000" : "00405");
		if (action.equals("consume"))
		{
			List<String> records = sm_records.get(userId);
			return "{\"resultcode\":\"00000\",\"consumeDetail\":[" + (records == null ? "" : String.join(",", records)) + "]}";
		}
		return null;
	}

	private static int parse(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** The SDK's TextDecoder reads these fields as Base64. */
	private static String encode(String s)
	{
		return Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private static String json(String... keyValues)
	{
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < keyValues.length; i += 2)
			sb.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":").append(quote(keyValues[i + 1]));
		return sb.append('}').toString();
	}

	/** A JSON string with everything outside printable ASCII escaped, so the reply reads the same in any charset. */
	private static String quote(String value)
	{
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(value == null ? "" : value).toCharArray())
			sb.append(c == '"' || c == '\\' || c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}
}
