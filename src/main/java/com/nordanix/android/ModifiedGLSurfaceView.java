package com.nordanix.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface under the game view: a GLSurfaceView that also runs a save requested on pause
 * and can end the GL thread of an earlier activity that was stopped and never destroyed.
 */
public class ModifiedGLSurfaceView extends GLSurfaceView
{
	public ModifiedGLSurfaceView(Context context)
	{
		super(context);
	}

	@Override
	public void onPause()
	{
		// A paused view draws no more frames, but its GL thread still runs queued events, so the
		// save asked for after the next tick is run as one.
		final GameRenderer renderer = GameRenderer.instance;
		if (renderer != null)
		{
			queueEvent(new Runnable()
			{
				public void run()
				{
					renderer.saveIfRequested();
				}
			});
		}
		super.onPause();
	}

	public void killOldGLThread()
	{
		// Detaching asks the GL thread to exit and waits until it has.
		onDetachedFromWindow();
	}
}
