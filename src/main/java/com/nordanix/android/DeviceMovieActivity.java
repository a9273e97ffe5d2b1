package com.nordanix.android;

import java.io.File;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plays a movie in an activity of its own, for the devices that GluUtil.shouldUseDeviceMovieActivity
 * names. The movie is played from its copy on the SD card.
 */
public class DeviceMovieActivity extends Activity
{
	//
	// Instance.
	//
	public static DeviceMovieActivity instance = null;
	
	
	//
	// Operations.
	//
	/**
	 * Copies the movie, a file relative to the resource directory, to the SD card for the next
	 * start of this activity.
	 * @return false when the file is missing or cannot be copied
	 */
	public static boolean setActiveMovie(String filename)
	{
		final File f = (filename == null) ? null : GluUtil.findMediaResourceFile(filename);
		if (f == null || !GluUtil.copyVideoToSDCard(f))
		{
			Debug.log("DeviceMovieActivity.setActiveMovie(): cannot use " + filename);
			return false;
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		GluUtil.doStandardActivityConfiguration(this);
		
		// GluFrameLayout gives the video view its 854:480 place.
		final GluFrameLayout layout = new GluFrameLayout(this);
		layout.addView(new DMAVideoView(this));
		setContentView(layout);
		
		DMAVideoView.instance.setVideoPath(GluUtil.getSDVideoFile().getAbsolutePath());
		DMAVideoView.instance.start();
	}
	
	/**
	 * Every way out of the movie comes here, and tells the game that it is over.
	 */
	@Override
	public void finish()
	{
		if (GameLet.instance != null)
			GameLet.instance.m_dmaVideoPending = false;
		super.finish();
	}
	
	@Override
	protected void onDestroy()
	{
		DMAVideoView.instance = null;
		instance = null;
		super.onDestroy();
	}
}
