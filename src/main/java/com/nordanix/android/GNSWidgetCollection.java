package com.nordanix.android;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.nordanix.android.ckcn.R;

import java.util.Vector;

/**
 * The settings widgets that the engine asks for (gnsEvent 9 to 15), one row each at the top of the
 * GNS settings tab. A widget's id is its row; a user's change goes to the engine as
 * GluJNI.gnsCallbackEvent(widget type, id, new value as text).
 */
public class GNSWidgetCollection
{
	// The widget types, numbered as the gnsEvent types that create them.
	public static final int TYPE_SELECTOR = 9;
	public static final int TYPE_SLIDER = 10;
	public static final int TYPE_BUTTON = 11;
	public static final int TYPE_SWITCH = 12;
	public static final int SLIDER_MAX = 100;

	public static int SETTINGS_INSIDE_MARGIN = 10;
	public static int ROW_HEIGHT = 40;

	public static GNSWidgetCollection instance = null;
	// The button whose prompt is open, for buttonPromptCallback.
	private static Widget sm_promptButton = null;

	private final Vector<Widget> m_widgets = new Vector<Widget>();
	private int m_width;
	private final int m_topMargin;
	private Widget m_pressed = null;
	private Widget m_lastSelector = null;
	private final Paint m_labelPaint = new Paint();
	private final Paint m_controlPaint = new Paint();

	private static class Widget
	{
		int m_type;
		int m_id;
		String m_label;
		int m_value;
		Vector<String> m_options = new Vector<String>();
		String m_prompt = null;
	}

	public GNSWidgetCollection(int width, int topMargin)
	{
		instance = this;
		m_width = width;
		m_topMargin = topMargin;
		SETTINGS_INSIDE_MARGIN = GluUtil.scaleRelativeToG1(10);
		ROW_HEIGHT = GluUtil.scaleRelativeToG1(40);
		m_labelPaint.setAntiAlias(true);
		m_labelPaint.setTextSize(GlobalNavMainView.FONT_SIZE);
		m_labelPaint.setColor(0xFF000000);
		m_controlPaint.set(m_labelPaint);
		m_controlPaint.setTextAlign(Paint.Align.CENTER);
		m_controlPaint.setStrokeWidth(3f);
	}

	public int calculateHeight()
	{
		return m_topMargin + m_widgets.size() * ROW_HEIGHT;
	}

	public void setCollectionWidth(int width)
	{
		m_width = width;
	}

	private int add(int type, String label, int value)
	{
		Widget w = new Widget();
		w.m_type = type;
		w.m_id = m_widgets.size();
		w.m_label = label;
		w.m_value = value;
		m_widgets.add(w);
		return w.m_id;
	}

	public int createSelectorWidget(String label)
	{
		return add(TYPE_SELECTOR, label, 0);
	}

	public int createSliderWidget(String label, int value)
	{
		return add(TYPE_SLIDER, label, value);
	}

	public int createButtonWidget(String label)
	{
		return add(TYPE_BUTTON, label, 0);
	}

	public int createSwitchWidget(String label, boolean on)
	{
		return add(TYPE_SWITCH, label, on ? 1 : 0);
	}

	public void addSelectorOption(int id, String option)
	{
		m_lastSelector = m_widgets.elementAt(id);
		m_lastSelector.m_options.add(option);
	}

	// Applies to the selector that last got an option.
	public void setSelectorDefaultOption(int option)
	{
		m_lastSelector.m_value = option;
	}

	// The text of the prompt that a press of the button asks the user to confirm.
	public void doButtonAddText(int id, String text)
	{
		m_widgets.elementAt(id).m_prompt = text;
	}

	private static void report(Widget w)
	{
		Debug.log("~~ GNS widget " + w.m_id + " = " + w.m_value);
		GluJNI.gnsCallbackEvent(w.m_type, w.m_id, GluUtil.stringToNativeByteArray(Integer.toString(w.m_value)));
	}

	public static void buttonPromptCallback(int which)
	{
		GameLet.instance.handlerCloseModalDialog();
		// The positive button is the confirming one.
		if (which == DialogInterface.BUTTON_POSITIVE && sm_promptButton != null)
			report(sm_promptButton);
		sm_promptButton = null;
	}

	// The part of a row that takes touches: the whole row for a button, else its right half.
	private Rect getControlRect(Widget w)
	{
		final int left = GlobalNavMainView.ROUND_RECT_PADDING + SETTINGS_INSIDE_MARGIN;
		final int right = GlobalNavMainView.ROUND_RECT_PADDING + m_width - SETTINGS_INSIDE_MARGIN;
		final int top = m_topMargin + w.m_id * ROW_HEIGHT + (SETTINGS_INSIDE_MARGIN >> 1);
		return new Rect(w.m_type == TYPE_BUTTON ? left : (left + right) >> 1, top, right,
				top + ROW_HEIGHT - SETTINGS_INSIDE_MARGIN);
	}

	private void setSliderValue(Widget w, int x)
	{
		final Rect r = getControlRect(w);
		w.m_value = Math.max(0, Math.min(SLIDER_MAX, (x - r.left) * SLIDER_MAX / Math.max(r.width(), 1)));
	}

	/**
	 * Takes a touch in content coordinates; true when a widget used it. A press picks the widget
	 * under it, a slider follows the moves, and the release changes the widget and tells the
	 * engine.
	 */
	public boolean touchReceived(int action, int x, int y)
	{
		if (action == MotionEvent.ACTION_DOWN)
		{
			m_pressed = null;
			for (Widget w : m_widgets)
				if (GluUtil.isInRect(getControlRect(w), x, y))
					m_pressed = w;
		}
		final Widget w = m_pressed;
		if (w == null)
			return false;
		if (w.m_type == TYPE_SLIDER)
			setSliderValue(w, x);
		if (action == MotionEvent.ACTION_CANCEL)
			m_pressed = null;
		if (action != MotionEvent.ACTION_UP)
			return true;
		m_pressed = null;
		if (w.m_type == TYPE_SELECTOR && w.m_options.size() > 0)
			w.m_value = (w.m_value + 1) % w.m_options.size();
		else if (w.m_type == TYPE_SWITCH)
			w.m_value = 1 - w.m_value;
		else if (w.m_type == TYPE_BUTTON && w.m_prompt != null)
		{
			sm_promptButton = w;
			GluUtil.openModalDialog(w.m_label, w.m_prompt, GluUtil.getString(R.string.IDS_YES),
					GluUtil.getString(R.string.IDS_NO), GluUtil.getMethod("GluCallbacks", "buttonPromptCallback"));
			return true;
		}
		report(w);
		return true;
	}

	public void paint(Canvas g)
	{
		for (Widget w : m_widgets)
		{
			final Rect r = getControlRect(w);
			final int textY = r.centerY() - (int)((m_labelPaint.ascent() + m_labelPaint.descent()) / 2);
			if (w.m_type == TYPE_BUTTON)
			{
				GluUtil.drawImage(g, GluUtil.getDrawable(R.drawable.gns_button_bg), r.left, r.top, r.right, r.bottom);
				g.drawText(w.m_label, r.centerX(), textY, m_controlPaint);
				continue;
			}
			g.drawText(w.m_label, GlobalNavMainView.ROUND_RECT_PADDING + SETTINGS_INSIDE_MARGIN, textY, m_labelPaint);
			if (w.m_type == TYPE_SELECTOR)
			{
				GluUtil.drawImage(g, GluUtil.getDrawable(R.drawable.gns_button_bg), r.left, r.top, r.right, r.bottom);
				if (w.m_value < w.m_options.size())
					g.drawText(w.m_options.elementAt(w.m_value), r.centerX(), textY, m_controlPaint);
			}
			else if (w.m_type == TYPE_SLIDER)
			{
				g.drawLine(r.left, r.centerY(), r.right, r.centerY(), m_controlPaint);
				final int x = r.left + r.width() * w.m_value / SLIDER_MAX, half = r.height() >> 1;
				GluUtil.drawImage(g, GluUtil.getDrawable(R.drawable.gns_slider), x - half, r.top, x + half, r.bottom);
			}
			else
			{
				final boolean lit = w == m_pressed;
				final int id = w.m_value == 1 ? (lit ? R.drawable.gns_switch_on_highlight : R.drawable.gns_switch_on)
						: (lit ? R.drawable.gns_switch_off_highlight : R.drawable.gns_switch_off);
				GluUtil.drawImage(g, GluUtil.getDrawable(id), r.right - r.height() * 2, r.top, r.right, r.bottom);
			}
		}
	}
}
