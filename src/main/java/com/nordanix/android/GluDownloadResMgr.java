package com.nordanix.android;

import com.nordanix.android.ckcn.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * Downloads the primary resource file into the temp file, in phone memory or on the SD card,
 * checks it and moves it to GameLet.RESOURCE_FILENAME. The progress of an unfinished download
 * is kept in dlstatus.dat, so the next run resumes it with a Range request. ResFileDownloadView
 * shows the result.
 */
public class GluDownloadResMgr
{
	public static final int LOCATION_PHONE_MEMORY = 0;
	public static final int LOCATION_SD_CARD = 1;

	public static GluDownloadResMgr instance = null;

	public int m_location = LOCATION_PHONE_MEMORY;
	public long m_bytesDownloaded = 0;
	public long m_totalBytes = GameLet.RES_FILE_SIZE_TO_USE;
	public volatile boolean m_stopRequested = false;
	public Thread m_downloadThread = null;

	public GluDownloadResMgr()
	{
		instance = this;
		loadFile();
	}

	public File getStatusFile()
	{
		return new File(GluUtil.getLocalSaveDirectory() + GameLet.DOWNLOAD_STATUS_FILENAME);
	}

	public File getTempFile()
	{
		return new File(m_location == LOCATION_SD_CARD ? GluUtil.getTempSDCardFilename() : GluUtil.getTempDiskFilename());
	}

	public File getResFile()
	{
		return new File(m_location == LOCATION_SD_CARD ? GluUtil.getPrimaryResSDCardFilename() : GluUtil.getDiskFilename());
	}

	public boolean canResume()
	{
		return m_bytesDownloaded > 0;
	}

	public void loadFile()
	{
		final File f = getStatusFile();
		if (!f.exists())
			return;
		try
		{
			final FileInputStream fis = new FileInputStream(f);
			m_location = GluUtil.readInt(fis);
			m_bytesDownloaded = GluUtil.readLong(fis);
			fis.close();
		}
		catch (final Exception ex)
		{
			Debug.log("Cannot read " + GameLet.DOWNLOAD_STATUS_FILENAME, ex);
			m_bytesDownloaded = 0;
		}

		// A temp file shorter than the recorded progress cannot be resumed from there.
		if (getTempFile().length() < m_bytesDownloaded)
			m_bytesDownloaded = 0;
		Debug.log("Download status: location " + m_location + ", " + m_bytesDownloaded + " bytes");
	}

	/**
	 * Stops a running download and records its progress, or removes the record when nothing is
	 * left to resume.
	 */
	public void saveFile()
	{
		m_stopRequested = true;
		if (m_downloadThread != null)
		{
			try
			{
				m_downloadThread.join(5000);
			}
			catch (final InterruptedException ex)
			{
			}
		}

		final File f = getStatusFile();
		if (!canResume())
		{
			f.delete();
			return;
		}
		try
		{
			final FileOutputStream fos = new FileOutputStream(f, false);
			GluUtil.writeInt(fos, m_location);
			GluUtil.writeLong(fos, m_bytesDownloaded);
			fos.close();
		}
		catch (final Exception ex)
		{
			Debug.log("Cannot write " + GameLet.DOWNLOAD_STATUS_FILENAME, ex);
		}
	}

	/**
	 * Starts the download thread. On its end ResFileDownloadView.downloadFinished gets null for a
	 * checked file in place, else the message to show. A stopped download reports nothing.
	 */
	public void startDownload(final int location, final boolean resume)
	{
		m_location = location;
		if (!resume)
			m_bytesDownloaded = 0;
		m_stopRequested = false;
		m_downloadThread = new Thread()
		{
			@Override
			public void run()
			{
				final String error = download();
				if (!m_stopRequested && ResFileDownloadView.instance != null)
					ResFileDownloadView.instance.downloadFinished(error);
			}
		};
		m_downloadThread.start();
	}

	public String download()
	{
		if (m_location == LOCATION_SD_CARD && GluUtil.getResourceSDDir() == null)
			return GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD);

		GluUtil.cleanupOldSDDir();

		InputStream is = null;
		try
		{
			final String url = GameLet.instance.m_nativeProperties.get(GameLet.RES_FILE_URL_KEY_TO_USE);
			Debug.log("Downloading " + url + " from byte " + m_bytesDownloaded);
			final HttpURLConnection huc = GluUtil.createURLConnection(url, (int) m_bytesDownloaded);
			final int responseCode = huc.getResponseCode();
			// A server that ignores the Range header sends the whole file again.
			if (responseCode == HttpURLConnection.HTTP_OK)
				m_bytesDownloaded = 0;
			else if (responseCode != HttpURLConnection.HTTP_PARTIAL)
				throw new Exception("Bad response code: " + responseCode);
			final int contentLength = GluUtil.getContentLength(huc);
			m_totalBytes = contentLength > 0 ? m_bytesDownloaded + contentLength : GameLet.RES_FILE_SIZE_TO_USE;
			is = huc.getInputStream();
		}
		catch (final Exception ex)
		{
			Debug.log("Connection failed", ex);
			return GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_FAILED);
		}

		final File temp = getTempFile();
		String error = null;
		int count = 0;
		try
		{
			final RandomAccessFile raf = new RandomAccessFile(temp, "rw");
			raf.setLength(m_bytesDownloaded);
			raf.seek(m_bytesDownloaded);
			final byte[] buffer = new byte[65536];
			while (count >= 0 && !m_stopRequested)
			{
				try
				{
					count = is.read(buffer);
				}
				catch (final Exception ex)
				{
					Debug.log("Connection dropped", ex);
					error = GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_DROPPED);
					break;
				}
				if (count > 0)
				{
					raf.write(buffer, 0, count);
					m_bytesDownloaded += count;
					if (ResFileDownloadView.instance != null)
						ResFileDownloadView.instance.postInvalidate();
				}
			}
			raf.close();
			is.close();
		}
		catch (final Exception ex)
		{
			Debug.log("Cannot save " + temp.getAbsolutePath(), ex);
			return GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE);
		}
		// The stream has not ended when the connection dropped or the download was stopped. One
		// that ended short of the file was cut, and keeps its bytes to resume as a dropped one.
		if (count >= 0)
			return error;
		if (m_bytesDownloaded < m_totalBytes)
			return GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_DROPPED);

		Debug.log("Download done: " + m_bytesDownloaded + " bytes");
		// Whatever the check says, this download is over and is not resumed.
		m_bytesDownloaded = 0;
		getStatusFile().delete();
		error = GluUtil.performChecksum(temp);
		if (error != null)
		{
			temp.delete();
			return error;
		}

		final File res = getResFile();
		res.delete();
		if (!temp.renameTo(res))
			return GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE);
		return null;
	}
}
