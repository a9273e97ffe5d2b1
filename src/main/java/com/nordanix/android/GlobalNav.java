package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nordanix.android.ckcn.R;

/**
 * The global nav screen (GNS) that GluFrameLayout lays over the game: a tab bar above
 * GlobalNavMainView, which draws the settings tab (tab 0) itself and shows the other tabs' pages.
 * The engine fills it through GluJNICallback.gnsEvent; GameLet shows and hides it.
 */
public class GlobalNav extends LinearLayout
{
	// Properties key of the web tabs' base address; a tab's page name and the app id are added.
	public static final String KEY_GNS_URL = "Glu-GNS-URL";
	public static final String[] TAB_PAGES = { null, "highscores", "blog", "games", "feedback" };
	public static final int[] TAB_NAMES = { R.string.IDS_GNS_SETTINGS, R.string.IDS_GNS_HIGH_SCORES,
			R.string.IDS_GNS_BLOG, R.string.IDS_GNS_GLU_GAMES, R.string.IDS_GNS_FEEDBACK };

	public static GlobalNav instance = null;
	public static int DIALOG_WIDTH = 320;

	// Tab icons 0 to 4, the back button, the selected tab's background, the tab bar's background
	// and the settings tab's tile.
	public Drawable[] GNS_IMAGES = null;
	public GlobalNavMainView m_mainView = null;
	public TabView m_tabView = null;
	// Set when a tab loads its page; the main view's client clears the history once it has loaded.
	public boolean m_destroyHistory = false;
	public String m_appID = "";

	public GlobalNav()
	{
		super(GameLet.instance);
		instance = this;
		setOrientation(VERTICAL);
	}

	public void init()
	{
		DIALOG_WIDTH = GluUtil.getScreenWidth();
		final int[] ids = { R.drawable.gns_settings, R.drawable.gns_highscore, R.drawable.gns_blog,
				R.drawable.gns_games, R.drawable.gns_feedback, R.drawable.gns_backbutton,
				R.drawable.gns_button_bg, R.drawable.gns_settings_bg_large, R.drawable.gns_settings_bg };
		GNS_IMAGES = new Drawable[ids.length];
		for (int i = 0; i < ids.length; i++)
			GNS_IMAGES[i] = GluUtil.getDrawable(ids[i]);

		// The tab view comes first: the main view asks it for the selected tab.
		m_tabView = new TabView();
		m_mainView = new GlobalNavMainView();
		addView(m_tabView, new LayoutParams(LayoutParams.FILL_PARENT, GluUtil.scaleRelativeToG1(48)));
		addView(m_mainView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1f));
	}

	public void setValidTabs(boolean[] valid)
	{
		m_tabView.m_validTabs = valid;
		m_tabView.postInvalidate();
	}

	public void setTab(final int tab)
	{
		Debug.log("~~ GNS tab " + tab);
		// The engine asks from the GL thread; the web view takes calls on the UI thread.
		GameLet.instance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_tabView.m_selectedTab = tab;
				m_tabView.invalidate();
				if (tab == 0)
					m_mainView.clearHistory();
				else
				{
					m_destroyHistory = true;
					m_mainView.m_pageLoading = true;
					m_mainView.loadUrl(GameLet.instance.m_nativeProperties.get(KEY_GNS_URL) + TAB_PAGES[tab] + "?appid=" + m_appID);
				}
				m_mainView.invalidate();
			}
		});
	}

	public void setAboutText(String s)
	{
		m_mainView.setAboutText(s);
	}

	public void setAppID(String id)
	{
		m_appID = id;
	}

	// Back with no page to go back to closes the nav, which resumes the engine.
	public void handleBackKey()
	{
		GameLet.instance.closeGNSDialog();
	}

	/**
	 * The tab bar: the back button, then one cell for each valid tab with its icon and name.
	 */
	public class TabView extends View
	{
		public boolean[] m_validTabs = { true, true, true, false, true };
		public int m_selectedTab = 0;
		private final Paint m_labelPaint = new Paint();

		public TabView()
		{
			super(GameLet.instance);
			m_labelPaint.setAntiAlias(true);
			m_labelPaint.setTextAlign(Paint.Align.CENTER);
			m_labelPaint.setTextSize(GluUtil.scaleRelativeToG1(10));
			m_labelPaint.setColor(0xFF000000);
		}

		public int getSelectedTab()
		{
			return m_selectedTab;
		}

		private int getCellWidth()
		{
			int n = 0;
			for (int i = 0; i < m_validTabs.length && i < TAB_PAGES.length; i++)
				if (m_validTabs[i])
					n++;
			return (getWidth() - getHeight()) / Math.max(n, 1);
		}

		@Override
		protected void onDraw(Canvas g)
		{
			final int h = getHeight(), w = getCellWidth(), icon = h * 2 / 3;
			GluUtil.drawImage(g, GNS_IMAGES[7], 0, 0, getWidth(), h);
			GluUtil.drawImage(g, GNS_IMAGES[5], 0, 0, h, h);
			for (int i = 0, x = h; i < m_validTabs.length && i < TAB_PAGES.length; i++)
			{
				if (!m_validTabs[i])
					continue;
				if (i == m_selectedTab)
					GluUtil.drawImage(g, GNS_IMAGES[6], x, 0, x + w, h);
				GluUtil.drawImage(g, GNS_IMAGES[i], x + ((w - icon) >> 1), 0, x + ((w + icon) >> 1), icon);
				g.drawText(GluUtil.getString(TAB_NAMES[i]), x + (w >> 1), h - m_labelPaint.descent(), m_labelPaint);
				x += w;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			if (event.getAction() != MotionEvent.ACTION_UP)
				return true;
			final int w = getCellWidth();
			int x = (int)event.getX() - getHeight();
			if (x < 0)
				m_mainView.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			for (int i = 0; x >= 0 && i < m_validTabs.length && i < TAB_PAGES.length; i++)
			{
				if (!m_validTabs[i])
					continue;
				if (x < w)
					setTab(i);
				x -= w;
			}
			return true;
		}
	}
}
