package com.nordanix.android;

import android.opengl.GLSurfaceView;
import android.os.Build;

import com.tencent.webnet.WebNetInterface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the game view. It starts the engine on the first surface and ticks it every frame,
 * all on the GL thread.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
	public static GameRenderer instance = null;

	/**
	 * Guards m_drawThreadInNative and m_immediateSaveAfterTick between the GL thread and
	 * GameLet.suspendNative on the UI thread.
	 */
	public final Object SPECIAL_INTERRUPT_HANDLING_LOCK = new Object();
	public boolean m_drawThreadInNative = false;
	public boolean m_immediateSaveAfterTick = false;

	public GameRenderer()
	{
		instance = this;
	}

	public void onSurfaceCreated(final GL10 gl, final EGLConfig config)
	{
		Debug.log("~~ GameRenderer.onSurfaceCreated()");

		// A later surface, after the context was lost, keeps the engine that is already running.
		if (GameLet.instance.m_JNIinit)
			return;

		GluJNI.initResFileJ();

		final int res = GluJNI.initNativeLibrary(GluUtil.getScreenWidth(), GluUtil.getScreenHeight(), GluJNI.COLOR_RGB565,
				GluUtil.stringToNativeByteArray(Build.VERSION.RELEASE),
				GluUtil.stringToNativeByteArray(GameLet.instance.getPackageName()),
				GluUtil.stringToNativeByteArray(Build.MODEL),
				GluUtil.stringToNativeByteArray(Build.MANUFACTURER),
				GluUtil.stringToNativeByteArray(Build.BRAND),
				GluUtil.stringToNativeByteArray(Build.BOARD),
				GluUtil.stringToNativeByteArray(Build.ID),
				GluUtil.stringToNativeByteArray(Build.DEVICE),
				GluUtil.stringToNativeByteArray(Build.DISPLAY),
				GluUtil.stringToNativeByteArray(Build.PRODUCT),
				GluUtil.stringToNativeByteArray(Build.FINGERPRINT),
				GluUtil.stringToNativeByteArray(Build.TYPE));
		Debug.log("initNativeLibrary: " + res);

		GameLet.instance.m_JNIinit = true;

		// The trial counts from the moment the engine is ready; onResume starts it again after a
		// pause.
		if (GameLet.IS_QQ_SDK)
		{
			WebNetInterface.SetCurActivity(GameLet.instance);
			TencentIAP.startTimer();
		}

		// The first report always reaches the engine; later ones only on a change.
		GameLet.instance.reportKeyboardState();
	}

	public void onSurfaceChanged(final GL10 gl, final int w, final int h)
	{
		Debug.log("~~ GameRenderer.onSurfaceChanged(" + w + ", " + h + ")");

		// Zero sizes are ignored so the stored screen size never becomes zero.
		if (w != 0 && h != 0)
		{
			GameLet.instance.m_screenWidth = w;
			GameLet.instance.m_screenHeight = h;
		}

		if (GameLet.instance.m_JNIinit)
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_DIMENSIONS_CHANGED, 0, null);
	}

	public void onDrawFrame(final GL10 gl)
	{
		final GameLet game = GameLet.instance;

		if (game == null || !game.m_JNIinit || game.destroyedFromNative || game.destroyedFromAndroid)
			return;

		// A destroy queued on another thread is sent from here; the engine answers with
		// GluJNICallback.systemEvent(1) once it is torn down.
		if (game.m_destroyQueued)
		{
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_DESTROY, 0, null);
			return;
		}

		synchronized (SPECIAL_INTERRUPT_HANDLING_LOCK)
		{
			m_drawThreadInNative = true;
		}

		GluJNI.tickAndDraw(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());

		synchronized (SPECIAL_INTERRUPT_HANDLING_LOCK)
		{
			m_drawThreadInNative = false;
		}

		saveIfRequested();
	}

	/**
	 * Sends the save that GameLet.suspendNative asked for while this thread was outside native,
	 * then clears the request that GameLet.onDestroy waits on.
	 */
	public void saveIfRequested()
	{
		synchronized (SPECIAL_INTERRUPT_HANDLING_LOCK)
		{
			if (m_immediateSaveAfterTick)
			{
				GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_SAVE_IMMEDIATELY, 0, null);
				m_immediateSaveAfterTick = false;
			}
		}
	}

	/**
	 * Hands the engine the current time in whole seconds since the epoch.
	 */
	public void updateTime(final int param)
	{
		GluJNI.updateTime((int) (System.currentTimeMillis() / 1000L));
	}

	/**
	 * Callback of the SD card dialog: it closes the dialog, and its second button quits.
	 */
	public static void sdDialogCallback(final int which)
	{
		Debug.log("sdDialogCallback: " + which);
		GameLet.instance.handlerCloseModalDialog();
		if (which == android.content.DialogInterface.BUTTON_NEGATIVE)
			GameLet.instance.queueDestroy();
	}
}
