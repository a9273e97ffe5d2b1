/*
 * Stand-in for the Tapjoy service's image host, which the stand-in TapjoyConnect names in the featured
 * apps it makes. It answers /tapjoy/icon?app=<n> with the app's PNG icon and /tapjoy/fullscreen?app=<n>
 * with its full-screen ad, each a solid picture in a colour of that app's own.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public class TapjoyHandler implements HttpHandler
{
	public static final String CONTEXT = "/tapjoy/";

	public void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> params = StubServer.params(ex);
		String page = ex.getRequestURI().getPath().substring(CONTEXT.length());
		int rgb = 0x404040 | (String.valueOf(params.get("app")).hashCode() * 0x9E3779);
		if (page.equals("icon"))
			StubServer.send(ex, 200, "image/png", ProfilePictureHandler.image(57, 57, rgb, "png"));
		else if (page.equals("fullscreen"))
			StubServer.send(ex, 200, "image/png", ProfilePictureHandler.image(320, 480, rgb, "png"));
		else
			StubServer.send(ex, 404, "text/plain", new byte[0]);
	}
}
