package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.ckcn.R;

import java.util.Vector;

/**
 * The resource download menu: a prompt, the download progress and a row of buttons drawn with
 * GluUtil.paintButton. Each state sets the prompt and buttons, and a tap on a button moves on
 * to the next state. GluDownloadResMgr does the download.
 */
public class ResFileDownloadView extends View
{
	public static final int STATE_DOWNLOAD_PROMPT = 0;
	public static final int STATE_WIFI_WARNING = 1;
	public static final int STATE_RESUME_PROMPT = 2;
	public static final int STATE_RESTART_CONFIRM = 3;
	public static final int STATE_DOWNLOADING = 4;
	public static final int STATE_FAILED = 5;
	public static final int STATE_PLAY_OR_DELETE = 6;
	public static final int STATE_DELETE_CONFIRM = 7;

	/**
	 * Indexed by state. The prompts are formatted with the file size and the bytes downloaded so
	 * far, as megabyte strings. A failure has no prompt of its own, only its message.
	 */
	private static final int[] PROMPTS = { R.string.IDS_DOWNLOAD_PROMPT, R.string.IDS_DOWNLOAD_WIFI_WARNING, R.string.IDS_DOWNLOAD_RESUME_PROMPT, R.string.IDS_RESTART_CONFIRM,
			R.string.IDS_DOWNLOADING, 0, R.string.IDS_PLAY_OR_DELETE_PROMPT, R.string.IDS_DELETE_CONFIRM };
	private static final int[][] BUTTONS = { { R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY, R.string.IDS_DOWNLOAD_OPTION_SD_CARD }, { R.string.IDS_OK, R.string.IDS_NOTNOW },
			{ R.string.IDS_RESUME, R.string.IDS_RESTART }, { R.string.IDS_YES, R.string.IDS_NO }, {}, { R.string.IDS_RETRY }, { R.string.IDS_PLAY, R.string.IDS_DELETE },
			{ R.string.IDS_YES, R.string.IDS_NO } };

	/**
	 * Baseline sizes for a 320 pixel short side, scaled with GluUtil.scaleRelativeToG1.
	 */
	private static final int g1_FONT_SIZE = 18;
	private static final int g1_MARGIN = 10;
	private static final int g1_PROMPT_HEIGHT = 140;
	private static final int g1_PROGRESS_HEIGHT = 16;
	private static final int g1_BUTTON_WIDTH = 130;
	private static final int g1_BUTTON_HEIGHT = 40;

	private int FONT_SIZE = g1_FONT_SIZE;
	private int MARGIN = g1_MARGIN;
	private int PROMPT_HEIGHT = g1_PROMPT_HEIGHT;
	private int PROGRESS_HEIGHT = g1_PROGRESS_HEIGHT;
	private int BUTTON_WIDTH = g1_BUTTON_WIDTH;
	private int BUTTON_HEIGHT = g1_BUTTON_HEIGHT;

	public static ResFileDownloadView instance = null;

	public Paint m_textPaint = null;
	public Paint m_buttonPaint = null;
	public Paint m_barPaint = null;

	public int m_state = STATE_DOWNLOAD_PROMPT;
	public String m_title = null;
	public String m_prompt = "";
	public String[] m_buttonLabels = new String[0];
	public Rect[] m_buttonRects = new Rect[0];
	public int m_pressedButton = -1;

	/**
	 * The download chosen while the Wi-Fi warning shows.
	 */
	private int m_pendingLocation = GluDownloadResMgr.LOCATION_PHONE_MEMORY;
	private boolean m_pendingResume = false;

	public ResFileDownloadView(Context context)
	{
		super(context);
		instance = this;

		FONT_SIZE = GluUtil.scaleRelativeToG1(g1_FONT_SIZE);
		MARGIN = GluUtil.scaleRelativeToG1(g1_MARGIN);
		PROMPT_HEIGHT = GluUtil.scaleRelativeToG1(g1_PROMPT_HEIGHT);
		PROGRESS_HEIGHT = GluUtil.scaleRelativeToG1(g1_PROGRESS_HEIGHT);
		BUTTON_WIDTH = GluUtil.scaleRelativeToG1(g1_BUTTON_WIDTH);
		BUTTON_HEIGHT = GluUtil.scaleRelativeToG1(g1_BUTTON_HEIGHT);

		m_textPaint = new Paint();
		m_textPaint.setAntiAlias(true);
		m_textPaint.setColor(0xFFFFFFFF);
		m_textPaint.setTextAlign(Paint.Align.CENTER);

		// The buttons are light under both color filters, so their labels are dark.
		m_buttonPaint = new Paint(m_textPaint);
		m_buttonPaint.setColor(0xFF000000);
		m_buttonPaint.setTextSize(FONT_SIZE);
		m_buttonPaint.setFakeBoldText(true);

		m_barPaint = new Paint();
		m_barPaint.setColor(0xFF404040);

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Play or delete when the resource file is there, resume when a download was stopped, else
	 * the download prompt.
	 */
	public void init()
	{
		if (GluUtil.resFileExists())
			setState(STATE_PLAY_OR_DELETE, null);
		else if (GluDownloadResMgr.instance.canResume())
			setState(STATE_RESUME_PROMPT, null);
		else
			setState(STATE_DOWNLOAD_PROMPT, null);
	}

	/**
	 * The notice, when given, goes before the state's own prompt.
	 */
	public void setState(final int state, final String notice)
	{
		Debug.log("Download menu state " + state + (notice == null ? "" : ": " + notice));
		m_state = state;
		m_title = state == STATE_WIFI_WARNING ? GluUtil.getString(R.string.IDS_DOWNLOAD_WIFI_POPUP_TITLE) : null;
		m_prompt = PROMPTS[state] == 0 ? "" : String.format(GluUtil.getString(PROMPTS[state]), GluUtil.getMegabyteString(GameLet.RES_FILE_SIZE_TO_USE),
				GluUtil.getMegabyteString(GluDownloadResMgr.instance.m_bytesDownloaded));
		if (notice != null)
			m_prompt = notice + (m_prompt.length() == 0 ? "" : "\n\n" + m_prompt);

		m_buttonLabels = new String[BUTTONS[state].length];
		m_buttonRects = new Rect[m_buttonLabels.length];
		for (int i = 0; i < m_buttonLabels.length; ++i)
		{
			m_buttonLabels[i] = GluUtil.getString(BUTTONS[state][i]);
			m_buttonRects[i] = new Rect();
		}
		m_pressedButton = -1;
		layoutButtons();
		invalidate();
	}

	/**
	 * Called on the download thread when the download has ended.
	 */
	public void downloadFinished(final String error)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (error == null)
					setState(STATE_PLAY_OR_DELETE, null);
				else
					setState(STATE_FAILED, error);
			}
		});
	}

	/**
	 * Shows the Wi-Fi warning first when the user is not on Wi-Fi.
	 */
	public void requestDownload(final int location, final boolean resume)
	{
		m_pendingLocation = location;
		m_pendingResume = resume;
		if (GluUtil.isUserOnWiFi())
			startDownload();
		else
			setState(STATE_WIFI_WARNING, null);
	}

	public void startDownload()
	{
		setState(STATE_DOWNLOADING, null);
		GluDownloadResMgr.instance.startDownload(m_pendingLocation, m_pendingResume);
	}

	public void onButtonPressed(final int button)
	{
		final GluDownloadResMgr mgr = GluDownloadResMgr.instance;
		switch (m_state)
		{
			case STATE_DOWNLOAD_PROMPT:
				requestDownload(button == 0 ? GluDownloadResMgr.LOCATION_PHONE_MEMORY : GluDownloadResMgr.LOCATION_SD_CARD, false);
				break;
			case STATE_WIFI_WARNING:
				if (button == 0)
					startDownload();
				else
					setState(m_pendingResume ? STATE_RESUME_PROMPT : STATE_DOWNLOAD_PROMPT, null);
				break;
			case STATE_RESUME_PROMPT:
				if (button == 0)
					requestDownload(mgr.m_location, true);
				else
					setState(STATE_RESTART_CONFIRM, null);
				break;
			case STATE_RESTART_CONFIRM:
				if (button == 0)
				{
					mgr.getTempFile().delete();
					mgr.m_bytesDownloaded = 0;
					mgr.saveFile();
					setState(STATE_DOWNLOAD_PROMPT, null);
				}
				else
					setState(STATE_RESUME_PROMPT, null);
				break;
			case STATE_FAILED:
				// A dropped connection resumes. A file that failed its check starts over.
				if (mgr.canResume())
					requestDownload(mgr.m_location, true);
				else
					setState(STATE_DOWNLOAD_PROMPT, null);
				break;
			case STATE_PLAY_OR_DELETE:
				if (button == 0)
					GameLet.instance.startGame();
				else
					setState(STATE_DELETE_CONFIRM, null);
				break;
			case STATE_DELETE_CONFIRM:
				if (button != 0)
					setState(STATE_PLAY_OR_DELETE, null);
				else if (GluUtil.findResourceFile().delete())
					setState(STATE_DOWNLOAD_PROMPT, GluUtil.getString(R.string.IDS_DELETE_SUCCESS));
				else
					setState(STATE_PLAY_OR_DELETE, GluUtil.getString(R.string.IDS_DELETE_FAILED));
				break;
		}
	}

	/**
	 * One centred row below the prompt and the progress bar.
	 */
	private void layoutButtons()
	{
		final int count = m_buttonRects.length;
		int left = (getWidth() - count * BUTTON_WIDTH - (count - 1) * MARGIN) / 2;
		final int top = MARGIN * 4 + PROMPT_HEIGHT + PROGRESS_HEIGHT + FONT_SIZE;
		for (int i = 0; i < count; ++i)
		{
			m_buttonRects[i].set(left, top, left + BUTTON_WIDTH, top + BUTTON_HEIGHT);
			left += BUTTON_WIDTH + MARGIN;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		layoutButtons();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.drawColor(0xFF000000);

		// The prompt shrinks until it fits its box.
		m_textPaint.setTextSize(FONT_SIZE);
		final Vector<String> lines = GluUtil.wrapText((m_title == null ? "" : m_title + "\n\n") + m_prompt, getWidth() - MARGIN * 2, m_textPaint, PROMPT_HEIGHT);
		for (int i = 0; i < lines.size(); ++i)
			canvas.drawText(lines.elementAt(i), getWidth() / 2, MARGIN + m_textPaint.getTextSize() * (i + 1), m_textPaint);

		if (m_state == STATE_DOWNLOADING)
		{
			final GluDownloadResMgr mgr = GluDownloadResMgr.instance;
			final int top = MARGIN * 2 + PROMPT_HEIGHT;
			final int width = getWidth() - MARGIN * 2;
			canvas.drawRect(MARGIN, top, MARGIN + width, top + PROGRESS_HEIGHT, m_barPaint);
			if (mgr.m_bytesDownloaded > 0)
				GluUtil.drawImage(canvas, GluUtil.getDrawable(R.drawable.progress), MARGIN, top, MARGIN + (int) (width * mgr.m_bytesDownloaded / mgr.m_totalBytes), top + PROGRESS_HEIGHT);
			m_textPaint.setTextSize(FONT_SIZE);
			canvas.drawText(GluUtil.getMegabyteString(mgr.m_bytesDownloaded) + " / " + GluUtil.getMegabyteString(mgr.m_totalBytes), getWidth() / 2, top + PROGRESS_HEIGHT + MARGIN + FONT_SIZE,
					m_textPaint);
		}

		for (int i = 0; i < m_buttonRects.length; ++i)
			GluUtil.paintButton(canvas, m_buttonRects[i], i == m_pressedButton ? GluUtil.CF_BUTTON_SELECTED : GluUtil.CF_BUTTON_DEFAULT, m_buttonLabels[i], m_buttonPaint);
	}

	/**
	 * A button is pressed when the touch goes down and up on it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int hit = -1;
		for (int i = 0; i < m_buttonRects.length; ++i)
			if (GluUtil.isInRect(m_buttonRects[i], event.getX(), event.getY()))
				hit = i;

		if (event.getAction() == MotionEvent.ACTION_DOWN)
			m_pressedButton = hit;
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			final int pressed = m_pressedButton;
			m_pressedButton = -1;
			if (hit != -1 && hit == pressed)
				onButtonPressed(hit);
		}
		invalidate();
		return true;
	}
}
