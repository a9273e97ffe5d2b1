/*
 * Tests each start-path rule by calling the class directly. The first two tests change static
 * state shared by every test: the native properties, the application's debuggable flag and
 * Debug.sm_appMustClose. They restore it in a finally block. The PSP test also resets the device
 * spec in a finally block, then checks that turning the controls on for the reset device
 * translates nothing.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;

import com.nordanix.android.ckcn.CK;
import com.nordanix.android.ckcn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The start path's own rules: settings from the properties file, the build checks, JSON, PSP keys. */
@RunWith(RobolectricTestRunner.class)
public class CoreClassesTest
{
	@Test
	public void settingsComeFromThePropertiesWithDefaultsForMissingKeys()
	{
		// Keys are matched without regard to case, so "GLU-ADMOB" is read as the setting and is
		// found again as "Glu-AdMob" below.
		CaseInsensitiveHash<String, String> props = new CaseInsensitiveHash<String, String>();
		props.put("GLU-ADMOB", "true");
		props.put("glu-push-enabled", "false");
		GluApplication.instance.m_nativeProperties = props;
		try
		{
			Settings.determineSettingsFromPropertiesFile();
			assertTrue(Settings.ADMOB);
			assertFalse(Settings.PUSH_ENABLED);
			// These keys are absent from the map, so they take their defaults: ADSENSE is false
			// and ADMARVEL is true.
			assertFalse(Settings.ADSENSE);
			assertTrue(Settings.ADMARVEL);
			assertEquals("true", props.get("Glu-AdMob"));
		}
		finally
		{
			// Reloading the real properties and recomputing puts the settings back for later
			// tests, which is why PUSH_ENABLED is true again afterwards.
			GluApplication.instance.m_nativeProperties = GluUtil.getNativeProperties();
			Settings.determineSettingsFromPropertiesFile();
		}
		assertTrue(Settings.PUSH_ENABLED);
	}

	@Test
	public void aDebuggablePackageOfAReleaseBuildStopsAtTheIntegrityModal() throws Exception
	{
		StubServer.start();
		// A debuggable package in a release build is the mismatch that raises the modal instead of
		// starting the game.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		try
		{
			CK.GluActivity game = Robolectric.buildActivity(CK.GluActivity.class).setup().get();
			ShadowLooper.idleMainLooper();
			// The start stops at the modal, so the view is never made.
			assertNull(game.dummyView);
			AlertDialog modal = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(game.getString(R.string.DEBUG_FROM_DEBUG_TO_RELEASE), shadowOf(modal).getMessage().toString());
			modal.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(game.isFinishing());
		}
		finally
		{
			// Clearing both the flag and sm_appMustClose lets activities in later tests start
			// normally.
			RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
			Debug.sm_appMustClose = false;
		}
	}

	@Test
	public void aReleaseBuildDiesOnRelDieOnlyAndConsoleLetsKeysThrough()
	{
		// devDie returns in this build, while relDie throws a RuntimeException that the catch
		// expects.
		Debug.devDie("returns in a release build");
		try
		{
			Debug.relDie("must stop a release build");
			fail();
		}
		catch (RuntimeException expected)
		{
		}
		// The console claims no key here, so the key goes on to the game.
		assertFalse(Debug.CONSOLE.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
	}

	@Test
	public void jsonKeepsKeyOrderAndKinds() throws Exception
	{
		// The round trip below compares whole strings, so the writer must keep this key order and
		// this exact spacing.
		String json = "{ \"game\": \"bounty\", \"n\": 42, \"c\": { \"d\": 1 }, \"products\": [ { \"p\": \"x\" }, { \"p\": \"y\" } ] }";
		MixedHash hash = GluUtil.parseJSONAsMixedHash(json);
		assertEquals(42, hash.getInt("n"));
		// A number is not read as a string; the value keeps its kind.
		assertNull(hash.getString("n"));
		assertEquals("y", hash.getMixedHashVector("products").elementAt(1).getString("p"));
		assertEquals(json, GluUtil.parseMixedHashAsJSON(hash));
	}

	@Test
	public void pspCircleBecomesButtonBOnlyOnPspDevicesWithControlsOn()
	{
		// The key reported for the circle button is BACK with the ALT meta state. A plain BACK
		// carries no ALT state and is left alone.
		KeyEvent circle = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, KeyEvent.META_ALT_ON);
		try
		{
			// Only this device spec makes the PSP translation apply.
			Device.setupDeviceSpec("R800i", "Sony Ericsson", "zeus");
			PSP.enablePSPControls();
			assertEquals(KeyEvent.KEYCODE_BUTTON_B, PSP.translatePSPKey(circle));
			assertEquals(KeyEvent.KEYCODE_BACK, PSP.translatePSPKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			PSP.disablePSPControls();
			assertEquals(KeyEvent.KEYCODE_BACK, PSP.translatePSPKey(circle));
		}
		finally
		{
			Device.setupDeviceSpec("robolectric", "unknown", "robolectric");
		}
		PSP.enablePSPControls();
		assertEquals(KeyEvent.KEYCODE_BACK, PSP.translatePSPKey(circle));
	}
}
