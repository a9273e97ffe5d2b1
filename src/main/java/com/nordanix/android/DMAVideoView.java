package com.nordanix.android;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * The video view of DeviceMovieActivity. Its activity finishes when the movie ends or fails.
 */
public class DMAVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	//
	// Instance.
	//
	public static DMAVideoView instance = null;
	
	
	//
	// Operations.
	//
	public DMAVideoView(Context context)
	{
		super(context);
		instance = this;
		setOnCompletionListener(this);
		setOnErrorListener(this);
	}
	
	public void onCompletion(MediaPlayer mp)
	{
		((Activity) getContext()).finish();
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Debug.log("Movie error " + what + ", " + extra);
		((Activity) getContext()).finish();
		return true;
	}
}
