/*
 * Turns the device's model and device names into a set of quirk flags. setupDeviceSpec scans the
 * name table once and ORs in the flags of every row that matches. Each query method then tests one
 * bit of that shared set, and every query answers false until setupDeviceSpec has run.
 */
package com.nordanix.android;

/**
 * Per-device quirks, looked up once at start from the build's model and device names.
 */
public class Device
{
	/**
	 * Each quirk is a bit of its own, so one table row can combine several with | and one device
	 * can match more than one row.
	 */
	private static final int PSP_CONTROLS = 0x01;
	private static final int MULTI_TOUCH_BROKEN = 0x02;
	private static final int LOW_HEAP_VGA = 0x04;
	private static final int DOWNGRADE_TO_HVGA = 0x08;
	private static final int DOWNGRADE_TO_WVGA = 0x10;
	private static final int DISPLAY_LIST_DROID = 0x20;
	private static final int DISPLAY_LIST_TYPICAL = 0x40;
	private static final int BADLY_POSITIONED_MENU_KEYS = 0x80;

	/**
	 * Model or device name, then its quirks. Names match without regard to case.
	 */
	private static final Object[][] DEVICE_SPECS = {
		{ "R800i", PSP_CONTROLS }, { "R800a", PSP_CONTROLS }, { "R800at", PSP_CONTROLS }, { "R800x", PSP_CONTROLS },
		{ "SO-01D", PSP_CONTROLS }, { "zeus", PSP_CONTROLS }, { "zeusc", PSP_CONTROLS },
		{ "Nexus One", MULTI_TOUCH_BROKEN | DISPLAY_LIST_TYPICAL }, { "HTC Desire", MULTI_TOUCH_BROKEN | DISPLAY_LIST_TYPICAL },
		{ "DROID", LOW_HEAP_VGA | DISPLAY_LIST_DROID }, { "Milestone", LOW_HEAP_VGA | DISPLAY_LIST_DROID },
		{ "GT-I9000", DISPLAY_LIST_TYPICAL | BADLY_POSITIONED_MENU_KEYS }, { "Nexus S", DISPLAY_LIST_TYPICAL | BADLY_POSITIONED_MENU_KEYS },
		{ "GT-I5500", DOWNGRADE_TO_HVGA }, { "Kindle Fire", DOWNGRADE_TO_WVGA },
	};

	/**
	 * The current device's quirks, OR-ed from every matching row; zero means none.
	 */
	private static int sm_spec = 0;

	public static void setupDeviceSpec(String model, String manufacturer, String device)
	{
		// Cleared first, so a second call replaces the earlier result instead of adding to it.
		sm_spec = 0;
		for (int i = 0; i < DEVICE_SPECS.length; ++i)
		{
			final String name = (String)DEVICE_SPECS[i][0];
			// A row matches on either name; for example model "Nexus S" gives 0x40 | 0x80 = 0xC0.
			// equalsIgnoreCase is false for a null argument, so a null name simply matches
			// nothing.
			if (name.equalsIgnoreCase(model) || name.equalsIgnoreCase(device))
				sm_spec |= ((Integer)DEVICE_SPECS[i][1]).intValue();
		}
		// Integer.toHexString prints 0xC0 as "c0", so the log reads 0xc0.
		Debug.log("Device spec for " + manufacturer + " " + model + " (" + device + "): 0x" + Integer.toHexString(sm_spec));
	}

	/**
	 * Each query tests one bit of sm_spec and never rescans the table.
	 */
	public static boolean usesPSPControls() { return (sm_spec & PSP_CONTROLS) != 0; }
	public static boolean multiTouchBroken() { return (sm_spec & MULTI_TOUCH_BROKEN) != 0; }
	public static boolean isLowHeapVGA() { return (sm_spec & LOW_HEAP_VGA) != 0; }
	public static boolean downgradeToHVGA() { return (sm_spec & DOWNGRADE_TO_HVGA) != 0; }
	public static boolean downgradeToWVGA() { return (sm_spec & DOWNGRADE_TO_WVGA) != 0; }
	public static boolean useDisplayListDroid() { return (sm_spec & DISPLAY_LIST_DROID) != 0; }
	public static boolean useDisplayListTypical() { return (sm_spec & DISPLAY_LIST_TYPICAL) != 0; }
	public static boolean badlyPositionedMenuKeys() { return (sm_spec & BADLY_POSITIONED_MENU_KEYS) != 0; }
}
