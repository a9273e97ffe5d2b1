/*
 * Stand-in for the payment SDK's free games host and push message host (tompaygamesurl and
 * tompaypushurl in assets/tompay.properties, both /cogame/v04/op.jsp). The XML command in the
 * POST body is answered with XML as LoadGamesTask, NotifyGameTask and MsgPushRequest read it, one
 * element a line. It also serves each game's icon (a solid square in a colour of its own, sized for
 * the screen the list request names) and its file. A download report whose key matches its fields
 * is kept in sm_downloadsReported. A push poll gets each message group whose version the client
 * lacks.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpHandler implements HttpHandler
{
	public static final String CONTEXT = "/cogame/";
	/** Each accepted download report: "uid downurl". */
	public static final List<String> sm_downloadsReported = new CopyOnWriteArrayList<String>();

	/** Game id, name, reward in G-coins (0: none). */
	private static final String[][] GAMES = { { "101", "星际赛车", "5" }, { "102", "欢乐农场", "0" } };
	/** Message group type, name, version; then the message id, title, text and pageid ("type_info"). */
	private static final String[][] MESSAGES = {
		{ "2", "公告", "3", "1", "免费游戏", "新游戏已上架,下载即可赚取G币", "1_games" },
		{ "3", "独享", "1", "2", "G币奖励", "您的G币奖励已到帐,回到游戏查看", "4_game" } };

	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String base = StubServer.BASE_URL + CONTEXT + "v04/";
		Matcher icon = Pattern.compile(".*/icon/(\\d+)_(\\d+)\\.png").matcher(path);
		if (icon.matches())
		{
			int side = Integer.parseInt(icon.group(2));
			int colour = Integer.parseInt(icon.group(1)) * 0x5F3A17 & 0xFFFFFF | 0x404040;
			StubServer.send(ex, 200, "image/png", ProfilePictureHandler.image(side, side, colour, "png"));
		}
		else if (path.startsWith(CONTEXT + "v04/down/"))
			StubServer.send(ex, 200, "application/vnd.android.package-archive", ("game file " + path).getBytes("UTF-8"));
		else if (path.equals(CONTEXT + "v04/op.jsp") && "POST".equals(ex.getRequestMethod()))
		{
			String req = new String(StubServer.readAll(ex.getRequestBody()), "UTF-8");
			String cmd = tag(req, "cmd");
			String reply = cmd.equals("paygamedownlist") ? games(req, base)
				: cmd.equals("gamedownendalter") ? downloaded(req)
				: cmd.equals("getmsgpushinfov05") ? push(req) : "<xml><st>1</st></xml>";
			StubServer.send(ex, 200, "text/xml; charset=UTF-8", reply.replace("><", ">\n<").getBytes("UTF-8"));
		}
		else
			StubServer.send(ex, 404, "text/plain", new byte[0]);
	}

	private static String games(String req, String base)
	{
		int side = "L".equals(tag(req, "size")) ? 36 : "H".equals(tag(req, "size")) ? 72 : 48;
		StringBuilder list = new StringBuilder();
		for (String[] game : GAMES)
			list.append("<li><gameid>").append(game[0]).append("</gameid><gname>").append(game[1])
				.append("</gname><img>").append(base).append("icon/").append(game[0]).append('_').append(side)
				.append(".png</img><downurl>").append(base).append("down/").append(game[0]).append(".apk</downurl><isfree>1</isfree><rewardtype>")
				.append(game[2].equals("0") ? "0" : "3").append("</rewardtype><reward>").append(game[2]).append("</reward></li>");
		return "<xml><st>0</st><games><ac>1</ac><game><ac>" + GAMES.length + "</ac><gtypename>免费游戏</gtypename>" + list
			+ "</game></games></xml>";
	}

	/** The key is the MD5 of uid, qid, cpid, gid, size and downurl followed by "paymentdown". */
	private static String downloaded(String req)
	{
		String fields = tag(req, "uid") + tag(req, "qid") + tag(req, "cpid") + tag(req, "gid") + tag(req, "size")
			+ tag(req, "downurl") + "paymentdown";
		if (!md5(fields).equals(tag(req, "key")))
			return "<xml><st>1</st></xml>";
		sm_downloadsReported.add(tag(req, "uid") + " " + tag(req, "downurl"));
		return "<xml><st>0</st></xml>";
	}

	/** msgvsn holds "type,version" pairs joined by "|"; a group goes out when its version isn't among them. */
	private static String push(String req)
	{
		String held = "|" + tag(req, "msgvsn") + "|";
		StringBuilder groups = new StringBuilder();
		int count = 0;
		for (String[] m : MESSAGES)
		{
			if (held.contains("|" + m[0] + "," + m[2] + "|"))
				continue;
			count++;
			groups.append("<msgtype><ac>1</ac><tname>").append(m[1]).append("</tname><type>").append(m[0]).append("</type><msgvsn>")
				.append(m[2]).append("</msgvsn><msg><id>").append(m[3]).append("</id><msgtitle>").append(m[4])
				.append("</msgtitle><msginfo>").append(m[5]).append("</msginfo><pageid>").append(m[6]).append("</pageid></msg></msgtype>");
		}
		return "<xml><st>0</st><msgpush><ac>" + count + "</ac><reqtime>3600000</reqtime><viewtime>1000</viewtime>" + groups
			+ "</msgpush></xml>";
	}

	private static String tag(String xml, String name)
	{
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String md5(String s)
	{
		try
		{
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		}
		catch (IOException | NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
