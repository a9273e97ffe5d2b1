package com.nordanix.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game pad of PSP-style devices (Device.usesPSPControls): its touchpad and its circle button,
 * which the device sends as BACK with ALT held. The controls are on while the game view is
 * visible.
 */
public class PSP
{
	private static boolean sm_enabled = false;

	public static void enablePSPControls()
	{
		sm_enabled = Device.usesPSPControls();
	}

	public static void disablePSPControls()
	{
		sm_enabled = false;
	}

	/**
	 * The key code the game gets: the circle button becomes BUTTON_B while the controls are on,
	 * any other key keeps its code.
	 */
	public static int translatePSPKey(KeyEvent event)
	{
		if (sm_enabled && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.isAltPressed())
			return KeyEvent.KEYCODE_BUTTON_B;
		return event.getKeyCode();
	}

	public static boolean motionEventIsTouchpad(MotionEvent event)
	{
		return GluUtil.reflectedMotionEventGetSource(event) == GluUtil.INPUTDEVICE_SOURCE_TOUCHPAD;
	}
}
