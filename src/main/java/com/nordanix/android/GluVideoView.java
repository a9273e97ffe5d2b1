package com.nordanix.android;

import java.io.File;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * Plays the engine's movies inside the game layout, over the game view. The engine asks
 * videoPlaybackActiveOrPending to learn when a movie has ended.
 */
public class GluVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	//
	// Instance.
	//
	public static GluVideoView instance = null;
	
	
	//
	// Members.
	//
	public boolean m_touchSkippable = false;
	public boolean m_visible = false;
	
	private String m_activeMoviePath = null;
	
	
	//
	// Operations.
	//
	public GluVideoView(Context context)
	{
		super(context);
		instance = this;
		setVisibility(View.INVISIBLE);
		setOnCompletionListener(this);
		setOnErrorListener(this);
	}
	
	/**
	 * Chooses the movie, a file relative to the resource directory, that initVideo plays.
	 * @return false when there is no such file
	 */
	public boolean setActiveMovie(String filename)
	{
		final File f = (filename == null) ? null : GluUtil.findMediaResourceFile(filename);
		if (f == null)
		{
			Debug.log("setActiveMovie(): cannot find " + filename);
			return false;
		}
		m_activeMoviePath = f.getAbsolutePath();
		return true;
	}
	
	public void initVideo()
	{
		if (m_activeMoviePath == null)
			return;
		
		m_visible = true;
		setVisibility(View.VISIBLE);
		if (GluUtil.shouldHideGameView())
			GluView.instance.setVisibility(View.INVISIBLE);
		else if (GluUtil.shouldShrinkGameView())
			GluView.instance.requestLayout();
		
		setVideoPath(m_activeMoviePath);
		start();
	}
	
	public void destroyVideo()
	{
		stopPlayback();
		m_activeMoviePath = null;
		
		if (m_visible)
		{
			m_visible = false;
			setVisibility(View.INVISIBLE);
			GluView.instance.setVisibility(View.VISIBLE);
			GluView.instance.requestLayout();
		}
	}
	
	public void pauseVideo()
	{
		pause();
	}
	
	public void resumeVideo()
	{
		start();
	}
	
	/**
	 * True from setActiveMovie until the movie ends, is skipped or is destroyed.
	 */
	public boolean videoPlaybackActiveOrPending()
	{
		return m_activeMoviePath != null;
	}
	
	public void onCompletion(MediaPlayer mp)
	{
		GameLet.instance.endMovieView();
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Debug.log("Movie error " + what + ", " + extra);
		GameLet.instance.endMovieView();
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (m_touchSkippable && event.getAction() == MotionEvent.ACTION_UP)
			GameLet.instance.endMovieView();
		return true;
	}
}
