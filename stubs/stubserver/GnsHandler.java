/*
 * Stand-in for the host of the global nav's web tabs (the address under Glu-GNS-URL). It answers
 * /gns/<page>?appid=<id> with a small HTML page for that tab and game: its title, the app id, a
 * link to a sub-page of the same host and an external store link, which the nav sends out as
 * ACTION_VIEW.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public class GnsHandler implements HttpHandler
{
	public static final String CONTEXT = "/gns/";

	public void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> params = StubServer.params(ex);
		String page = ex.getRequestURI().getPath().substring(CONTEXT.length());
		String appID = params.containsKey("appid") ? params.get("appid") : "";
		String html = "<html><body><h1>" + page + "</h1><p>App " + appID + "</p>"
				+ "<a href=\"" + CONTEXT + page + "/more?appid=" + appID + "\">More</a> "
				+ "<a href=\"https://market.android.com/details?id=" + appID + "\">Store</a></body></html>";
		StubServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
	}
}
