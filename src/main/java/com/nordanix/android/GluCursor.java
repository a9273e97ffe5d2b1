/*
 * Draws a software cursor that moves over the screen from touchpad input, and turns a centre-key
 * press into a touch at the cursor's position. Touchpad events set a velocity pair. Each onDraw
 * advances a fixed-point position by that velocity and the elapsed time, clamps it to the screen,
 * and moves overlay view 12 to the cursor's top-left corner. Key presses go through
 * sendFakeTouchEvent, which sends press and release to an overlay view first and otherwise to
 * GluView. The static instance, the position and the touch state are shared with the overlay group
 * and the game view.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.ckcn.R;

public class GluCursor extends View
{
	//
	// Instance.
	//
	public static GluCursor instance = null;
	
	
	//
	// Operations.
	//
	public GluCursor(Context context)
	{
		super(context);
		// The last cursor constructed becomes the shared instance that other classes use.
		instance = this;
		
		m_cursor = GluUtil.getDrawable(R.drawable.glucursor);
		// Starts at the screen centre. The int position and its fixed-point copy must stay in
		// step, because onCursorRepositioned derives the ints from the fixed values.
		m_x = GluUtil.getScreenWidth() >> 1;
		m_y = GluUtil.getScreenHeight() >> 1;
		
		m_fixedX = GluUtil.intToFixed(m_x);
		m_fixedY = GluUtil.intToFixed(m_y);

		m_cursorHeight = GluUtil.getScreenHeight() >> 4;
		// Height is a sixteenth of the screen height, and width keeps the drawable's aspect ratio;
		// for example, a 480 pixel screen and a 64x48 drawable give a 40x30 cursor.
		m_cursorWidth = (m_cursorHeight * m_cursor.getIntrinsicWidth()) / m_cursor.getIntrinsicHeight();
	}
	
	public int getCenterX()
	{
		return m_x;
	}

	public int getCenterY()
	{
		return m_y;
	}
	
	public int getX1()
	{
		// Bounds are centred on the cursor position and inclusive; with width 40 and m_x 100, X1
		// is 80 and X2 is 119.
		return m_x - (m_cursorWidth >> 1);
	}
	
	public int getY1()
	{
		return m_y - (m_cursorHeight >> 1);
	}
	
	public int getX2()
	{
		return getX1() + m_cursorWidth - 1;
	}
	
	public int getY2()
	{
		return getY1() + m_cursorHeight - 1;
	}
	
	public boolean handleGluViewKeyEvent(KeyEvent event)
	{
		boolean used = false;
		
		if (usesGluCursor() && isActive())
		{
			int code = event.getKeyCode();
			
			if (Device.usesPSPControls() && (code == KeyEvent.KEYCODE_DPAD_CENTER))
			{
				Debug.log("Cursor click.");
				// A down action sends a press and any other action sends a release;
				// sendFakeTouchEvent ignores repeats of the current state.
				sendFakeTouchEvent( (event.getAction() == KeyEvent.ACTION_DOWN) ? true : false );
				used = true;
			}
		}
		
		return used;
	}

	public boolean handleGluViewTouchEvent(MotionEvent event)
	{
		boolean used = false;
		
		if (cursorShouldUseTouch(event))
		{
			int action = event.getAction();

			if (Device.usesPSPControls() && PSP.motionEventIsTouchpad(event))
			{
				if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE))
				{
					// Offset from the touchpad center, clamped to its radius.
					int x = (int)(event.getX() - 180.0F);
					// The vertical offset is negated, so touches above the pad centre give a
					// positive value. For example, getX 270 gives x 90 and a velocity of
					// 90*100/180 = 50, and getY 0 gives y 180 and a velocity of 100.
					int y = -(int)(event.getY() - 180.0F);
				
					if (x < -180)
					{
						x = -180;
					}
					else if (x > 180)
					{
						x = 180;
					}
					if (y < -180)
					{
						y = -180;
					}
					else if (y > 180)
					{
						y = 180;
					}
				
					m_touchXVel = (x * MAX_VEL_LEVEL) / 180;
					m_touchYVel = (y * MAX_VEL_LEVEL) / 180;
				}
				else if ( (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP) )
				{
					// Lifting the finger stops the cursor, and the event still counts as used.
					m_touchXVel = 0;
					m_touchYVel = 0;
				}
				
				used = true;
			}
		}
		
		return used;
	}

	private void onCursorRepositioned()
	{
		// Keeps the position between 0 and the screen size minus one pixel, in fixed point, then
		// recomputes the integer centre used for hit tests and bounds.
		if (m_fixedX < 0)
		{
			m_fixedX = 0;
		}
		else if (m_fixedX >= GluUtil.intToFixed(GluUtil.getScreenWidth()))
		{
			m_fixedX = GluUtil.intToFixed(GluUtil.getScreenWidth()) - GluUtil.intToFixed(1);
		}
		
		if (m_fixedY < 0)
		{
			m_fixedY = 0;
		}
		else if (m_fixedY >= GluUtil.intToFixed(GluUtil.getScreenHeight()))
		{
			m_fixedY = GluUtil.intToFixed(GluUtil.getScreenHeight()) - GluUtil.intToFixed(1);
		}
		
		m_x = GluUtil.fixedToInt(m_fixedX);
		m_y = GluUtil.fixedToInt(m_fixedY);
		
		// Slot 12 is the same overlay index that setActive shows or hides.
		GluCanvasOverlayGroup.instance.setViewXY( 12, getX1(), getY1() );
	}
	
	private void sendFakeTouchEvent(boolean pressed)
	{
		// Acts only on a change of state, so a release without a prior press, or a second press,
		// does nothing.
		if ( (pressed == false) && m_touchDown)
		{
			// The release goes to the view recorded at press time, even if the cursor has moved
			// since. If the overlay does not take it, an up event goes through touchEventToNative
			// with CURSOR_POINTER_ID_OFFSET as the pointer argument.
			if ( !GluCanvasOverlayGroup.instance.sendFakeTouchEvent(m_touchCanvasView, pressed, m_x, m_y) )
			{
				GluView.instance.touchEventToNative(MotionEvent.ACTION_UP, m_x, m_y, CURSOR_POINTER_ID_OFFSET);
			}
			m_touchDown = false;
		}
		else if ( pressed && (m_touchDown == false) )
		{
			// Touch management is reset before a new press, and the clickable overlay view under
			// the cursor is remembered for the matching release.
			GluView.instance.resetTouchManagement();
			m_touchCanvasView = GluCanvasOverlayGroup.instance.findCursorClickableView(m_x, m_y);
			if ( !GluCanvasOverlayGroup.instance.sendFakeTouchEvent(m_touchCanvasView, pressed, m_x, m_y) )
			{
				GluView.instance.touchEventToNative(MotionEvent.ACTION_DOWN, m_x, m_y, CURSOR_POINTER_ID_OFFSET);
			}
			m_touchDown = true;
		}
	}
	
	
	//
	// Overridden View methods.
	//
	@Override
	public void onWindowVisibilityChanged(int visibility)
	{
		Debug.log( "cursor visibility changed: " + GluUtil.viewVisibilityToString(visibility) );
		
		// Restarting the tick clock keeps the first onDraw after a visibility change from applying
		// the whole hidden interval as movement.
		m_lastTickTime = System.currentTimeMillis();
		
		if (GluView.instance != null)
		{
			// Releases any fake touch still held, so a press never outlives a change of window
			// visibility.
			sendFakeTouchEvent(false);
			GluView.instance.resetTouchManagement();
		}
		
		super.onWindowVisibilityChanged(visibility);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		long now = System.currentTimeMillis();
		int deltaMS = (int)(now - m_lastTickTime);
		m_lastTickTime = now;
		
		// When Device.usesPSPControls() holds and no keyboard is open, the frame only asks for a
		// redraw. Otherwise the cursor is drawn and moved, and another redraw is requested, so
		// drawing drives a continuous update loop.
		if (Device.usesPSPControls() && (GameLet.instance != null) && !GameLet.instance.isKeyboardOpen())
		{
			invalidate();
		}
		else
		{
			m_cursor.setBounds(0, 0, m_cursorWidth - 1, m_cursorHeight - 1);
			m_cursor.setAlpha(224);
			m_cursor.draw(canvas);
			m_fixedX += calculateMovementOffsetFixed(m_touchXVel, deltaMS);
			m_fixedY += calculateMovementOffsetFixed(m_touchYVel, deltaMS);
			onCursorRepositioned();
			
			invalidate();
		}
	}
	
	private int calculateMovementOffsetFixed(int vel, int deltaMS)
	{
		long percentOfShortSide = 80;
		long fixedPPS = GluUtil.intToFixed( Math.min( GluUtil.getScreenWidth(), GluUtil.getScreenHeight() ) );
		fixedPPS = (percentOfShortSide * fixedPPS) / 100;
		
		// Full speed is 80 percent of the shorter screen side per second, scaled by vel out of
		// 100. For example, a 480 pixel side gives 384 pixels per second, so 16 ms at vel 50 moves
		// about 3 pixels, expressed in fixed point.
		return (int)( ( (deltaMS * fixedPPS) / 1000 ) * vel / 100 );
	}
	

	//
	// Support.
	//
	public static boolean usesGluCursor()
	{
		return Device.usesPSPControls();
	}

	public boolean isActive()
	{
		return (getVisibility() == View.VISIBLE);
	}

	public void setActive(boolean active)
	{
		if (usesGluCursor())
		{
			GluCanvasOverlayGroup.instance.setViewVisibility(12, active);
		}
	}
	
	private boolean cursorShouldUseTouch(MotionEvent event)
	{
		// True only for touchpad events while the cursor is in use and visible.
		boolean use = usesGluCursor() && isActive();
		
		if (use)
		{
			if (Device.usesPSPControls())
			{
				use = PSP.motionEventIsTouchpad(event);
			}
			else
			{
				use = false;
			}
		}
		
		return use;
	}

	
	//
	// Members.
	//
	private Drawable m_cursor = null;
	private int m_x = 0;
	private int m_y = 0;
	private int m_cursorWidth = 2;
	private int m_cursorHeight = 2;
	private int m_fixedX = 0;
	private int m_fixedY = 0;
	
	private boolean m_upPressed = false;
	private boolean m_downPressed = false;
	private boolean m_leftPressed = false;
	private boolean m_rightPressed = false;
	
	public int m_touchXVel = 0;
	public int m_touchYVel = 0;
	private boolean m_touchDown = false;
	private int m_touchCanvasView = -1;
	private long m_lastTickTime = 0;
	
	public static final int CURSOR_POINTER_ID_OFFSET = 0x400;
	
	public static final int MAX_VEL_LEVEL = 100;
	/**
	 * Sixty percent of the maximum velocity level, which is 60.
	 */
	public static final int KEYS_VEL = MAX_VEL_LEVEL * 60 / 100;
}
