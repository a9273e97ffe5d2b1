/*
 * Robolectric tests drive the game's ad engine through GluJNICallback.adEvent and check the
 * overlay views in GluCanvasOverlayGroup. Slot 1 holds the banner. Slots 2 to 4 show with the
 * large ad, slot 3 holding its content and slot 4 acting as its close button. Each test starts the
 * game with chosen network switches, sends state, position and tick events, and asserts
 * visibility, placement, text and rotation. The last test checks how copyAdProviderSpec normalizes
 * usage percentages.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J19: the engine's ad events place, show, rotate, hide and disable the ads of each network. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	/** Starts the app with the given settings (key, value, ...) and goes to the game view. */
	static GameLet startGame(String... settings) throws Exception
	{
		// Settings come as key, value pairs written into the native properties before startup; an
		// odd count throws.
		for (int i = 0; i < settings.length; i += 2)
			GluApplication.instance.m_nativeProperties.put(settings[i], settings[i + 1]);
		return GameViewTest.startGame();
	}

	static int ad(int type, int param)
	{
		int ret = GluJNICallback.adEvent(type, param, null);
		// Idling the main looper lets UI work posted by the event finish before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
		return ret;
	}

	static GluCanvasOverlayGroup.CanvasView slot(int i)
	{
		return GluCanvasOverlayGroup.instance.m_views.elementAt(i);
	}

	static String text(int i)
	{
		return ((TextView) slot(i).m_view).getText().toString();
	}

	@Test
	public void adMarvelBannerIsPlacedRotatedHiddenAndAdsCanBeDisabled() throws Exception
	{
		startGame();
		assertEquals(0, ad(GluAds.AD_EVENT_ARE_ADS_DISABLED, 0));
		// Position packs x in the high 16 bits and y in the low 16 bits, so (100 << 16) | 20
		// places the banner at 100, 20, which the rect check below expects.
		ad(GluAds.AD_EVENT_SET_BANNER_XY, (100 << 16) | 20);
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		assertEquals(GluAds.AD_STATE_SHOW_BANNER, ad(GluAds.AD_EVENT_GET_AD_STATE, 0));
		assertTrue(slot(1).m_view.getVisibility() == View.VISIBLE);
		assertEquals(new Rect(100, 20, 100 + ad(GluAds.AD_EVENT_GET_WIDTH, 0), 20 + ad(GluAds.AD_EVENT_GET_AD_BANNER_HEIGHT, 0)), slot(1).m_rect);
		assertTrue(text(1), text(1).startsWith("AdMarvel ad"));
		String first = text(1);
		// A 30000 ms tick is enough to rotate the banner to a new ad.
		ad(GluAds.AD_EVENT_TICK, 30000);
		assertNotEquals(first, text(1));

		// The large ad is fetched into its own view.
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_FULLSCREEN);
		assertTrue(text(3).startsWith("AdMarvel ad"));
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_HIDE);
		assertFalse(slot(1).m_visible);

		// A delayed state waits for its timer.
		ad(GluAds.AD_EVENT_SET_AD_DELAY_TIMER, 1000);
		// With a 1000 ms delay set, the show request stays pending until ticks add up to that
		// delay.
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		assertFalse(slot(1).m_visible);
		ad(GluAds.AD_EVENT_TICK, 1000);
		assertTrue(slot(1).m_visible);

		// Disabling hides the current banner and makes later show requests have no effect.
		ad(GluAds.AD_EVENT_SET_ADS_DISABLED, 1);
		assertFalse(slot(1).m_visible);
		assertEquals(1, ad(GluAds.AD_EVENT_ARE_ADS_DISABLED, 0));
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		assertFalse(slot(1).m_visible);
	}

	@Test
	public void adSenseShowsBannerAndLargeAdInGameWhenTheDownloadViewUsedAnotherNetwork() throws Exception
	{
		// With AdMarvel off and AdSense on, AdSense serves in the game even though AdMob is also
		// enabled.
		startGame("Glu-AdSense", "true", "Glu-AdMarvel", "false", "Glu-AdMob", "true");
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		assertTrue(slot(1).m_visible);
		assertTrue(text(1), text(1).startsWith("Ad 1 (FORMAT_320x50)"));
		ad(GluAds.AD_EVENT_TICK, 30000);
		assertTrue(text(1).startsWith("Ad 2 (FORMAT_320x50)"));

		// Places the large ad at x 10, y 30; the test checks the left edge of slot 3.
		ad(GluAds.AD_EVENT_SET_FULLSCREEN_XY, (10 << 16) | 30);
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_FULLSCREEN);
		assertFalse(slot(1).m_visible);
		assertTrue(slot(2).m_visible && slot(3).m_visible && slot(4).m_visible);
		assertEquals(10, slot(3).m_rect.left);
		assertTrue(text(3), text(3).startsWith("Ad 1 (FORMAT_300x250)"));
		assertEquals(0, ad(GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED, 0));
		// The large ad rotates on a 45000 ms tick, longer than the banner's.
		ad(GluAds.AD_EVENT_TICK, 45000);
		assertTrue(text(3).startsWith("Ad 2 (FORMAT_300x250)"));

		// The large ad's close button hides it.
		slot(4).m_view.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(slot(3).m_visible);
		assertEquals(1, ad(GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED, 0));
	}

	@Test
	public void tapjoyBannerShowsOnceFilledAndRotates() throws Exception
	{
		startGame("Glu-AdMarvel", "false");
		// Five 16 ms Tapjoy ticks are enough for the Tapjoy ad to report fill before the banner is
		// shown.
		for (int i = 0; i < 5; i++)
			GluJNICallback.tapjoyEvent(GluTapjoy.TAPJOY_EVENT_TICK, 16, null, null);
		assertTrue(FeaturedAppAd.instance.canAdsBeFilled());
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		assertTrue(slot(1).m_visible);
		assertSame(FeaturedAppAd.instance.m_view, slot(1).m_view);
		Object banner = com.tapjoy.TapjoyDisplayAd.bitmapImage;
		ad(GluAds.AD_EVENT_TICK, 30000);
		// A new bitmap object after the tick shows that the banner rotated.
		assertNotSame(banner, com.tapjoy.TapjoyDisplayAd.bitmapImage);
		assertTrue(FeaturedAppAd.instance.canAdsBeFilled());
	}

	@Test
	public void preferredNetworkTakesTheGameViewOnceItHasFill() throws Exception
	{
		// AdMob starts the game view; AdMarvel, preferred by the default spec, takes it with its views.
		startGame("Glu-AdMob", "true");
		ad(GluAds.AD_EVENT_TICK, 16);
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		assertTrue(slot(1).m_visible);
		assertTrue(text(1).startsWith("AdMarvel ad"));

		Hashtable<Integer, GluAds.Spec> spec = new Hashtable<Integer, GluAds.Spec>();
		spec.put(GluAds.AD_NETWORK_ADMARVEL, new GluAds.Spec(50, false));
		spec.put(GluAds.AD_NETWORK_TAPJOY_BANNER, new GluAds.Spec(50, true));
		// The Tapjoy banner is marked preferred, but without fill AdMarvel keeps the slot.
		GluAds.copyAdProviderSpec(spec);
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		ad(GluAds.AD_EVENT_TICK, 16);
		assertTrue(text(1).startsWith("AdMarvel ad"));

		// Once Tapjoy has fill, the next ad tick hands slot 1 to its view and the state stays
		// SHOW_BANNER.
		for (int i = 0; i < 5; i++)
			GluJNICallback.tapjoyEvent(GluTapjoy.TAPJOY_EVENT_TICK, 16, null, null);
		ad(GluAds.AD_EVENT_TICK, 16);
		assertSame(FeaturedAppAd.instance.m_view, slot(1).m_view);
		assertEquals(GluAds.AD_STATE_SHOW_BANNER, ad(GluAds.AD_EVENT_GET_AD_STATE, 0));
	}

	@Test
	public void usageSpecKeepsOnePreferredNetworkAndAtMostAHundredPercent()
	{
		Hashtable<Integer, GluAds.Spec> spec = new Hashtable<Integer, GluAds.Spec>();
		// AdSense and AdMarvel both ask to be preferred, and together they exceed 100 percent.
		spec.put(GluAds.AD_NETWORK_ADSENSE, new GluAds.Spec(60, true));
		spec.put(GluAds.AD_NETWORK_ADMARVEL, new GluAds.Spec(70, true));
		spec.put(GluAds.AD_NETWORK_ADMOB, new GluAds.Spec(10, false));
		GluAds.copyAdProviderSpec(spec);
		assertTrue(GluAds.sm_adProviderUsageSpec.get(GluAds.AD_NETWORK_ADSENSE).preferred);
		assertFalse(GluAds.sm_adProviderUsageSpec.get(GluAds.AD_NETWORK_ADMARVEL).preferred);
		// Only AdSense stays preferred. AdMarvel is cut to 40 so the total is 100, which leaves
		// nothing for AdMob's 10. The Tapjoy banner, absent from the spec, reads 0.
		assertEquals(40, GluAds.sm_adProviderUsageSpec.get(GluAds.AD_NETWORK_ADMARVEL).percent);
		assertEquals(0, GluAds.sm_adProviderUsageSpec.get(GluAds.AD_NETWORK_ADMOB).percent);
		assertEquals(0, GluAds.sm_adProviderUsageSpec.get(GluAds.AD_NETWORK_TAPJOY_BANNER).percent);
	}
}
