/*
 * Stand-in for the game's resource file host (the URL under Glu-Res-File-URL). It serves a
 * placeholder resource file of the size and checksum the build expects, GameLet.RES_FILE_SIZE_TO_USE
 * and GameLet.RES_FILE_CHECKSUM_TO_USE, and honours "Range: bytes=N-" so a stopped download can
 * resume. A "size" query parameter asks for a file of another size, and a "cut" one ends the body,
 * then sent without a length, at that byte, as a host that goes away part way. The file is zeros
 * except for the bytes that GluUtil.computeChecksum reads (the first 1K of every 128K), which are
 * chosen so that the checksum comes out as expected. It is made once in the temp dir and kept there.
 */
package stubserver;

import com.nordanix.android.GameLet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class ResFileHandler implements HttpHandler
{
	public static final String CONTEXT = "/res/";

	private static final int BLOCK_READ = 1024;
	private static final int BLOCK_SIZE = 131072;

	public void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> params = StubServer.params(ex);
		long size = params.containsKey("size") ? Long.parseLong(params.get("size")) : GameLet.RES_FILE_SIZE_TO_USE;
		long cut = params.containsKey("cut") ? Long.parseLong(params.get("cut")) : size;
		File file = placeholder(size, GameLet.RES_FILE_CHECKSUM_TO_USE);

		long start = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes="))
			start = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
		if (start >= size && size > 0)
		{
			ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
			StubServer.send(ex, 416, "text/plain", new byte[0]);
			return;
		}

		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		if (range != null)
		{
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
			ex.sendResponseHeaders(206, cut < size ? 0 : size - start);
		}
		else
			ex.sendResponseHeaders(200, size == 0 ? -1 : cut < size ? 0 : size);

		OutputStream os = ex.getResponseBody();
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try
		{
			raf.seek(start);
			byte[] buffer = new byte[65536];
			int count;
			for (long left = cut - start; left > 0 && (count = raf.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0; left -= count)
				os.write(buffer, 0, count);
		}
		catch (IOException ioex)
		{
			// The client went away, e.g. a download stopped part way.
		}
		finally
		{
			raf.close();
			try
			{
				os.close();
			}
			catch (IOException ioex)
			{
			}
		}
	}

	/**
	 * Makes the file once. Byte p (0-based) within the first 1K of a 128K block adds its value
	 * shifted by (p + 1) & 15 to the checksum, so the bytes are filled greedily from the largest
	 * shift down, each at most 255, until the sum is reached exactly.
	 */
	public static synchronized File placeholder(long size, long checksum) throws IOException
	{
		File file = new File(System.getProperty("java.io.tmpdir"), "stubserver-res-" + size + "-" + checksum + ".bin");
		if (file.length() == size)
			return file;

		long blocks = (size + BLOCK_SIZE - 1) / BLOCK_SIZE;
		byte[] bytes = new byte[(int) ((blocks - 1) * BLOCK_READ + Math.min(BLOCK_READ, size - (blocks - 1) * BLOCK_SIZE))];
		long remaining = checksum;
		for (int shift = 15; shift >= 0; --shift)
			for (int j = 0; j < bytes.length; ++j)
				if (((j + 1) & 15) == shift)
				{
					long value = Math.min(255, remaining >> shift);
					bytes[j] = (byte) value;
					remaining -= value << shift;
				}

		File tmp = new File(file.getAbsolutePath() + ".part");
		RandomAccessFile raf = new RandomAccessFile(tmp, "rw");
		raf.setLength(size);
		for (long block = 0; block < blocks; ++block)
		{
			raf.seek(block * BLOCK_SIZE);
			raf.write(bytes, (int) block * BLOCK_READ, (int) Math.min(BLOCK_READ, bytes.length - block * BLOCK_READ));
		}
		raf.close();
		if (!tmp.renameTo(file))
			throw new IOException("Cannot make " + file);
		return file;
	}
}
