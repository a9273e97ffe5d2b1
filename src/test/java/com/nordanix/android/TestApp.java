package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordanix.android.ckcn.CK;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import stubserver.StubServer;

/**
 * Test-side host for the app: starts the stub server, builds CK$GluActivity under CK and plays
 * the part of the device that Robolectric lacks (the GL surface callbacks, with a stand-in GL10).
 */
public class TestApp
{
	/** The extensions the stand-in GL10 reports. */
	public static String sm_glExtensions = "GL_OES_compressed_ETC1_RGB8_texture";

	public static ActivityController<CK.GluActivity> sm_controller;

	/** A stand-in GL10 that answers glGetString and ignores every other call. */
	public static GL10 gl()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) ->
		{
			if (method.getName().equals("glGetString"))
			{
				int name = (Integer) args[0];
				return name == GL10.GL_EXTENSIONS ? sm_glExtensions : name == GL10.GL_VENDOR ? "Stand-in" : name == GL10.GL_RENDERER ? "Stand-in GL" : "OpenGL ES 1.1";
			}
			return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
		});
	}

	/** The renderer a GLSurfaceView was given: the host's GL thread would call it. */
	public static GLSurfaceView.Renderer renderer(GLSurfaceView view) throws Exception
	{
		Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		return (GLSurfaceView.Renderer) f.get(view);
	}

	/** Starts the app up to the resource download menu, with the stub server up. */
	public static GameLet start() throws Exception
	{
		StubServer.start();
		sm_controller = Robolectric.buildActivity(CK.GluActivity.class).setup();
		GameLet game = sm_controller.get();
		GLSurfaceView.Renderer probe = renderer(game.dummyView);
		GL10 gl = gl();
		probe.onSurfaceCreated(gl, null);
		probe.onSurfaceChanged(gl, 800, 480);
		ShadowLooper.idleMainLooper();
		return game;
	}

	/** The view tree's classes and texts, one view a line. */
	public static String describe(View v)
	{
		StringBuilder sb = new StringBuilder();
		describe(v, "", sb);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
		{
			sb.append("dialog: ");
			describe(d.getWindow().getDecorView(), "  ", sb);
		}
		return sb.toString();
	}

	private static void describe(View v, String indent, StringBuilder sb)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		sb.append(indent).append(v.getClass().getSimpleName());
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		sb.append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i)
				describe(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
	}

	private static long sm_engineLogRead = 0;

	static
	{
		// Each run starts with an empty engine log.
		new File(System.getenv("GLUJNI_LOG")).delete();
	}

	/**
	 * The calls that reached the engine stand-in since the last call of this (one line each, e.g.
	 * "iapCallbackEvent 3 0 product"), from the file it writes to (GLUJNI_LOG).
	 */
	public static List<String> engineCalls() throws Exception
	{
		List<String> lines = new ArrayList<String>();
		File f = new File(System.getenv("GLUJNI_LOG"));
		if (!f.exists())
			return lines;
		try (RandomAccessFile raf = new RandomAccessFile(f, "r"))
		{
			if (raf.length() < sm_engineLogRead)
				sm_engineLogRead = 0;
			raf.seek(sm_engineLogRead);
			byte[] rest = new byte[(int) (raf.length() - sm_engineLogRead)];
			raf.readFully(rest);
			sm_engineLogRead += rest.length;
			for (String line : new String(rest, "UTF-8").split("\n"))
				if (line.length() > 0)
					lines.add(line);
		}
		return lines;
	}

	public static View content(Activity a)
	{
		return a.getWindow().getDecorView().findViewById(android.R.id.content);
	}
}
