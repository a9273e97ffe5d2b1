/*
 * Stand-in for the Facebook profile picture host (the address under Glu-FB-Picture-URL). It answers
 * /fb/<uid>/picture?type=<small|normal|large|square> with a PNG picture, a solid square in a colour of
 * that user's own, for the users the stand-in Facebook service knows (its local user and friends), and
 * with the service's default silhouette, a grey GIF, for a user without a picture.
 */
package stubserver;

import com.facebook.android.Facebook;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

public class ProfilePictureHandler implements HttpHandler
{
	public static final String CONTEXT = "/fb/";

	public void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> params = StubServer.params(ex);
		String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
		if (!path.endsWith("/picture"))
		{
			StubServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String uid = path.substring(0, path.length() - "/picture".length());
		String type = params.containsKey("type") ? params.get("type") : "square";
		int side = type.equals("large") ? 200 : type.equals("normal") ? 100 : 50;
		if (uid.equals(Facebook.USER_ID) || Facebook.FRIENDS.containsKey(uid))
			StubServer.send(ex, 200, "image/png", image(side, side, 0x404040 | uid.hashCode(), "png"));
		else
			StubServer.send(ex, 200, "image/gif", image(side, side, 0xA0A0A0, "gif"));
	}

	/** A solid picture of the colour (RGB) in the image format. */
	public static byte[] image(int width, int height, int rgb, String format) throws IOException
	{
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, format, bos);
		return bos.toByteArray();
	}
}
