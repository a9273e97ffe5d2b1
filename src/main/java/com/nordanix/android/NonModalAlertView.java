package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordanix.android.ckcn.R;

import java.util.Vector;

/**
 * A message shown over the game, in overlay view 6, without stopping it or waiting for an answer.
 * Alerts queue up and show one after another, each for its own time.
 */
public class NonModalAlertView extends View
{
	public static final int OVERLAY_VIEW_ID = 6;

	public static NonModalAlertView instance = null;

	private static final Vector<String> sm_queuedTexts = new Vector<String>();
	private static final Vector<Integer> sm_queuedTimes = new Vector<Integer>();

	private String m_text = null;
	private final Paint m_textPaint = new Paint();
	private final Drawable m_background;

	public NonModalAlertView(Context context)
	{
		super(context);
		instance = this;
		setId(GluUtil.GLU_VIEW_ID_GCOG_ALERT);
		m_background = GluUtil.getDrawable(R.drawable.nonmodalalert);
		m_textPaint.setAntiAlias(true);
		m_textPaint.setColor(0xff000000);
		m_textPaint.setTextAlign(Paint.Align.CENTER);

		// Alerts queued while no game view existed show once this view is attached.
		post(m_showNext);
	}

	/**
	 * Queues text to show for ms milliseconds. Safe from any thread.
	 */
	public static void queueAlert(final String text, final int ms)
	{
		Debug.log("queueAlert(" + text + ", " + ms + ")");
		synchronized (sm_queuedTexts)
		{
			sm_queuedTexts.addElement(text);
			sm_queuedTimes.addElement(ms);
		}
		if (instance != null)
			instance.post(instance.m_showNext);
	}

	/**
	 * Teardown of the game view: the shown alert's pending steps end with it.
	 */
	public static void destroyInstance()
	{
		if (instance != null)
		{
			instance.removeCallbacks(instance.m_showNext);
			instance.removeCallbacks(instance.m_hide);
		}
		instance = null;
	}

	private final Runnable m_showNext = new Runnable()
	{
		public void run()
		{
			// The shown alert, when it ends, shows the next one.
			if (m_text != null)
				return;

			final int ms;
			synchronized (sm_queuedTexts)
			{
				if (sm_queuedTexts.isEmpty())
					return;
				m_text = sm_queuedTexts.remove(0);
				ms = sm_queuedTimes.remove(0);
			}

			final int width = GluUtil.getScreenWidth() * 3 / 4;
			final int height = GluUtil.scaleRelativeToG1(40);
			m_textPaint.setTextSize(GluUtil.scaleRelativeToG1(18));
			GluUtil.scalePaintToFitText(m_text, m_textPaint, width - height);

			GluCanvasOverlayGroup.instance.setViewWH(OVERLAY_VIEW_ID, width, height);
			GluCanvasOverlayGroup.instance.setViewXY(OVERLAY_VIEW_ID, (GluUtil.getScreenWidth() - width) / 2, height / 2);
			GluCanvasOverlayGroup.instance.setViewVisibility(OVERLAY_VIEW_ID, true);
			invalidate();
			postDelayed(m_hide, ms);
		}
	};

	private final Runnable m_hide = new Runnable()
	{
		public void run()
		{
			m_text = null;
			GluCanvasOverlayGroup.instance.setViewVisibility(OVERLAY_VIEW_ID, false);
			m_showNext.run();
		}
	};

	@Override
	public void onDraw(Canvas canvas)
	{
		final String text = m_text;
		if (text == null)
			return;

		GluUtil.drawImage(canvas, m_background, 0, 0, getWidth(), getHeight());
		canvas.drawText(text, getWidth() / 2, (getHeight() - m_textPaint.ascent() - m_textPaint.descent()) / 2, m_textPaint);
	}
}
