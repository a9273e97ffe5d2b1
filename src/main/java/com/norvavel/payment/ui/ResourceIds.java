/*
 * Holds drawable resource ids and screen measurements as static fields shared across the payment
 * UI. loadResourceIds reads the current orientation and display metrics, then looks up each id by
 * name in the drawable class of the activity's own package through reflection, choosing _land
 * variants for the navigation and title drawables in landscape. Until it runs, every id field is
 * 0, so it has to be called before any view uses them. createSelector combines up to four of these
 * ids into a StateListDrawable for button states.
 */
package com.norvavel.payment.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public final class ResourceIds {
	/**
	 * Each drawable id below is 0 until loadResourceIds resolves it; ids after a failed lookup
	 * keep their previous value.
	 */
	public static int bgBottom;
	public static int bgCenter;
	public static int bgTop;
	public static int btnCancelFocus;
	public static int btnOkFocus;

	public static int divider;
	public static int arrowFocus;
	public static int arrowPress;
	public static int listArrow;
	public static int listDown;
	public static int gfIcon;
	public static int titleBgLand;
	public static int bgTitle;
	public static int naviLeftFocus;
	public static int naviLeftPress;
	public static int naviRightFocus;
	public static int naviRightPress;
	public static int naviGluIcon;
	public static int accHeight;
	public static int listIcon;
	public static int listFocus;
	public static int listPress;
	public static int payFocus;
	public static int payPress;
	public static int iconTitle;

	/**
	 * One shared DisplayMetrics instance, refilled by each loadResourceIds call.
	 */
	private static DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Screen width divided by 25 with integer division: 480 pixels gives 19, 1080 gives 43.
	 */
	public static int unitWidth;
	private static int screenWidth;
	/**
	 * Selects between the _land and plain navigation and title drawables.
	 */
	private static boolean landscape = false;

	/**
	 * Each argument is a drawable id, or -1 for no drawable in that state; the activity's
	 * resources resolve the others.
	 */
	public static StateListDrawable createSelector(Activity activity,
			int noFocus, int pressed, int focused, int noWindowFocus) {
		StateListDrawable drawable = new StateListDrawable();

		Drawable noFocusDrawable = noFocus == -1 ? null : activity
				.getResources().getDrawable(noFocus);
		Drawable pressedDrawable = pressed == -1 ? null : activity
				.getResources().getDrawable(pressed);
		Drawable focusedDrawable = focused == -1 ? null : activity
				.getResources().getDrawable(focused);
		Drawable noWindowFocusDrawable = noWindowFocus == -1 ? null : activity
				.getResources().getDrawable(noWindowFocus);

		// Order matters because StateListDrawable uses the first entry whose states all match. An
		// enabled view shows pressed when pressed, focused when focused, and noFocus otherwise,
		// since the plain enabled entry catches every remaining enabled state.
		drawable.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focusedDrawable);
		drawable.addState(new int[] { android.R.attr.state_enabled }, noFocusDrawable);
		// Reached only by disabled views, which the enabled entries above cannot match; a disabled
		// focused view still gets the focused drawable.
		drawable.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
		// A disabled, unfocused view in a window that has focus lands here and shows the
		// noWindowFocus drawable.
		drawable.addState(new int[] { android.R.attr.state_window_focused },
				noWindowFocusDrawable);
		// The empty state set matches everything left, such as a disabled view in an unfocused
		// window, and gives noFocus.
		drawable.addState(new int[] {}, noFocusDrawable);

		return drawable;
	}

	// Resolves the drawable ids by name from the host application's R class.
	public static void loadResourceIds(Activity activity) {

		// Orientation is read once per call, so the ids picked here do not follow a later rotation
		// until this runs again.
		Configuration config = activity.getResources().getConfiguration();
		if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
			landscape = true;
		} else {
			landscape = false;
		}

		// Fills the shared metrics with the default display's size in pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;
		int height = metrics.heightPixels;
		unitWidth = screenWidth / 25;

		try {
			// Each lookup loads the drawable class of the activity's package by name and reads a
			// static int field; a missing tompay_ field throws NoSuchFieldException, which skips
			// every later lookup.
			Field bgBottomFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_bg_bottom");
			bgBottomFieid.setAccessible(true);
			// getInt(null) works because R fields are static; the value read is the generated
			// resource id.
			bgBottom = bgBottomFieid.getInt(null);

			Field bgCenterFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_bg_center");
			bgCenterFieid.setAccessible(true);
			bgCenter = bgCenterFieid.getInt(null);

			Field bgTopFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_bg_top");
			bgTopFieid.setAccessible(true);
			bgTop = bgTopFieid.getInt(null);

			Field btnCancelFocusFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_btn_cl_focus");
			btnCancelFocusFieid.setAccessible(true);
			btnCancelFocus = btnCancelFocusFieid.getInt(null);

			Field btnOkFocusFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_btn_ok_focus");
			btnOkFocusFieid.setAccessible(true);
			btnOkFocus = btnOkFocusFieid.getInt(null);

			Field dividerFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_divider");
			dividerFieid.setAccessible(true);
			divider = dividerFieid.getInt(null);

			Field arrowFocusFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_gf_arrow_focus");
			arrowFocusFieid.setAccessible(true);
			arrowFocus = arrowFocusFieid.getInt(null);

			Field arrowPressFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_gf_arrow_press");
			arrowPressFieid.setAccessible(true);
			arrowPress = arrowPressFieid.getInt(null);

			Field listarrowFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_gf_listarrow");
			listarrowFieid.setAccessible(true);
			listArrow = listarrowFieid.getInt(null);

			Field listdownFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_gf_listdown");
			listdownFieid.setAccessible(true);
			listDown = listdownFieid.getInt(null);

			Field listIconFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_list_icon");
			listIconFieid.setAccessible(true);
			listIcon = listIconFieid.getInt(null);

			Field listFocusFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_list_focus");
			listFocusFieid.setAccessible(true);
			listFocus = listFocusFieid.getInt(null);

			Field listPressFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_list_press");
			listPressFieid.setAccessible(true);
			listPress = listPressFieid.getInt(null);

			Field payFocusFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_pay_focus");
			payFocusFieid.setAccessible(true);
			payFocus = payFocusFieid.getInt(null);
			Field payPressFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_pay_press");
			payPressFieid.setAccessible(true);
			payPress = payPressFieid.getInt(null);

			Field icontitleFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_icon_title");
			icontitleFieid.setAccessible(true);
			iconTitle = icontitleFieid.getInt(null);

			Field gficonFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_gf_icon");
			gficonFieid.setAccessible(true);
			gfIcon = gficonFieid.getInt(null);

			// Only naviLeftFocus, naviLeftPress, naviRightFocus, naviRightPress and bgTitle differ
			// by orientation.
			if (landscape) {
				
				Field naviLeftFocusFieid = Class.forName(
						activity.getPackageName() + ".R$" + "drawable").getField(
						"tompay_gf_navi_l_focus_land");
				naviLeftFocusFieid.setAccessible(true);
				naviLeftFocus = naviLeftFocusFieid.getInt(null);

				Field naviLeftPressFieid = Class.forName(
						activity.getPackageName() + ".R$" + "drawable").getField(
						"tompay_gf_navi_l_press_land");
				naviLeftPressFieid.setAccessible(true);
				naviLeftPress = naviLeftPressFieid.getInt(null);

				Field naviRightFocusFieid = Class.forName(
						activity.getPackageName() + ".R$" + "drawable").getField(
						"tompay_gf_navi_r_focus_land");
				naviRightFocusFieid.setAccessible(true);
				naviRightFocus = naviRightFocusFieid.getInt(null);

				Field naviRightPressFieid = Class.forName(
						activity.getPackageName() + ".R$" + "drawable").getField(
						"tompay_gf_navi_r_press_land");
				naviRightPressFieid.setAccessible(true);
				naviRightPress = naviRightPressFieid.getInt(null);

				Field bgTitleFieid = Class.forName(
						activity.getPackageName() + ".R$" + "drawable").getField(
						"tompay_gf_bg_title_land");
				bgTitleFieid.setAccessible(true);
				bgTitle = bgTitleFieid.getInt(null);

			} else {
				Field naviLeftFocusFieid = Class.forName(
						activity.getPackageName() + ".R$" + "drawable").getField(
						"tompay_gf_navi_l_focus");
				naviLeftFocusFieid.setAccessible(true);
				naviLeftFocus = naviLeftFocusFieid.getInt(null);

				Field naviLeftPressFieid = Class.forName(
						activity.getPackageName() + ".R$" + "drawable").getField(
						"tompay_gf_navi_l_press");
				naviLeftPressFieid.setAccessible(true);
				naviLeftPress = naviLeftPressFieid.getInt(null);

				Field naviRightFocusFieid = Class.forName(
						activity.getPackageName() + ".R$" + "drawable").getField(
						"tompay_gf_navi_r_focus");
				naviRightFocusFieid.setAccessible(true);
				naviRightFocus = naviRightFocusFieid.getInt(null);

				Field naviRightPressFieid = Class.forName(
						activity.getPackageName() + ".R$" + "drawable").getField(
						"tompay_gf_navi_r_press");
				naviRightPressFieid.setAccessible(true);
				naviRightPress = naviRightPressFieid.getInt(null);

				Field bgTitlePressFieid = Class.forName(
						activity.getPackageName() + ".R$" + "drawable").getField(
						"tompay_gf_bg_title");
				bgTitlePressFieid.setAccessible(true);
				bgTitle = bgTitlePressFieid.getInt(null);
			}

			Field accHeightFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_gf_acc_ht");
			accHeightFieid.setAccessible(true);
			accHeight = accHeightFieid.getInt(null);

			Field naviIconFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_gf_navi_gluicon");
			naviIconFieid.setAccessible(true);
			naviGluIcon = naviIconFieid.getInt(null);

			// Loaded in portrait too, unlike the navigation drawables chosen above.
			Field titleBgLandFieid = Class.forName(
					activity.getPackageName() + ".R$" + "drawable").getField(
					"tompay_gf_title_bg_land");
			titleBgLandFieid.setAccessible(true);
			titleBgLand = titleBgLandFieid.getInt(null);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
