/*
 * Stand-in for every server the app and its payment SDK talk to (resource file host, payment API,
 * games list and push hosts, stats log, card server, inventory host, profile pictures): one small
 * local HTTP server on 127.0.0.1, used by the start and the tests. Each area's answers live in a
 * handler class of its own in this folder, registered in start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer
{
	/** The port the settings in res/raw/properties and assets/tompay.properties point at. */
	public static final int PORT = 18080;
	public static final String BASE_URL = "http://127.0.0.1:" + PORT;

	private static HttpServer sm_server = null;

	public static synchronized void start() throws IOException
	{
		if (sm_server != null)
			return;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		// Each area registers its contexts here.
		server.createContext(OpHandler.CONTEXT, new OpHandler());
		server.createContext(PaymentHandler.CONTEXT, new PaymentHandler());
		server.createContext(ProfilePictureHandler.CONTEXT, new ProfilePictureHandler());
		server.createContext(TapjoyHandler.CONTEXT, new TapjoyHandler());
		server.createContext(ShenZhouFuHandler.CONTEXT, new ShenZhouFuHandler());
		server.createContext(InventoryHandler.CONTEXT, new InventoryHandler());
		server.createContext(GnsHandler.CONTEXT, new GnsHandler());
		server.createContext(ResFileHandler.CONTEXT, new ResFileHandler());
		// One thread an exchange, so a long download doesn't hold up the other hosts.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		sm_server = server;
	}

	public static synchronized void stop()
	{
		if (sm_server != null)
		{
			sm_server.stop(0);
			sm_server = null;
		}
	}

	/** The request's query string and (for POST) form body, decoded. */
	public static Map<String, String> params(HttpExchange ex) throws IOException
	{
		Map<String, String> out = new LinkedHashMap<String, String>();
		parseInto(out, ex.getRequestURI().getRawQuery());
		if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
			parseInto(out, new String(readAll(ex.getRequestBody()), "UTF-8"));
		return out;
	}

	private static void parseInto(Map<String, String> out, String query) throws IOException
	{
		if (query == null || query.length() == 0)
			return;
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	public static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	public static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void sendText(HttpExchange ex, String text) throws IOException
	{
		send(ex, 200, "text/plain; charset=UTF-8", text.getBytes("UTF-8"));
	}
}
