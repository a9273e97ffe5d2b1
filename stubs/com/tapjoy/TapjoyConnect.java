/*
 * Stand-in for the Tapjoy SDK's connection (com.tapjoy.TapjoyConnect) and the Tapjoy service behind it,
 * which cannot be had. It keeps the user's point total as the service would, makes the featured apps
 * (their icons served by the local stub server) and the display-ad banners, and its offers wall is a
 * plain dialog offering the current featured app: installing it earns that app's points.
 */
package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

public class TapjoyConnect
{
	public static final String CURRENCY_NAME = "Points";

	private static TapjoyConnect sm_instance = null;
	/** Points earned through the offers wall; the service reports this running total. */
	private static int sm_pointTotal = 0;
	private static int sm_featuredAppsMade = 0;
	private static int sm_displayAdsMade = 0;
	private static TapjoyFeaturedAppObject sm_featuredApp = null;
	/** Each offer pays once: the store ids of the apps installed through the wall. */
	private static final Set<String> sm_installed = new HashSet<String>();

	public static synchronized TapjoyConnect getTapjoyConnectInstance(Context context)
	{
		if (sm_instance == null)
			sm_instance = new TapjoyConnect();
		return sm_instance;
	}

	/** Colour of the offers wall's frame; the plain dialog keeps the system's. */
	public void setUserDefinedColor(int color)
	{
	}

	/** Ends the connection; the next getTapjoyConnectInstance opens a new one. */
	public void finalize()
	{
		sm_instance = null;
	}

	public void getTapPoints(TapjoyNotifier notifier)
	{
		notifier.getUpdatePoints(CURRENCY_NAME, sm_pointTotal);
	}

	public void getFeaturedApp(Context context, TapjoyFeaturedAppNotifier notifier)
	{
		notifier.getFeaturedAppResponse(makeFeaturedApp());
	}

	private static synchronized TapjoyFeaturedAppObject makeFeaturedApp()
	{
		int n = ++sm_featuredAppsMade;
		TapjoyFeaturedAppObject app = new TapjoyFeaturedAppObject();
		app.cost = "0.00";
		app.storeID = "TJAPP" + n;
		app.name = "Featured App " + n;
		app.description = "Featured App " + n + ", free to install.";
		app.amount = 10 * n;
		app.iconURL = StubServer.BASE_URL + "/tapjoy/icon?app=" + n;
		app.redirectURL = "market://details?id=com.tapjoy.featured.app" + n;
		app.maxTimesToDisplayThisApp = 3;
		app.fullScreenAdURL = StubServer.BASE_URL + "/tapjoy/fullscreen?app=" + n;
		sm_featuredApp = app;
		return app;
	}

	public void getDisplayAd(Context context, TapjoyDisplayAdNotifier notifier)
	{
		int n;
		synchronized (TapjoyConnect.class)
		{
			n = ++sm_displayAdsMade;
		}
		Bitmap bitmap = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(n % 2 == 0 ? Color.rgb(0x20, 0x60, 0xC0) : Color.rgb(0x20, 0x90, 0x40));
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		canvas.drawText("Tapjoy ad " + n, 10, 32, paint);
		TapjoyDisplayAd.bitmapImage = bitmap;
		TapjoyDisplayAd.adClickURL = "market://details?id=com.tapjoy.ad" + n;
		ImageView adView = new ImageView(context);
		adView.setImageBitmap(bitmap);
		notifier.getDisplayAdResponse(adView);
	}

	public void showOffers(Context context)
	{
		final TapjoyFeaturedAppObject offer = sm_featuredApp != null ? sm_featuredApp : makeFeaturedApp();
		new AlertDialog.Builder(context)
			.setTitle("Earn " + CURRENCY_NAME)
			.setItems(new String[] { "Install " + offer.name + ": earn " + offer.amount + " " + CURRENCY_NAME }, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					synchronized (TapjoyConnect.class)
					{
						if (sm_installed.add(offer.storeID))
							sm_pointTotal += offer.amount;
					}
				}
			})
			.setNegativeButton("Close", null)
			.show();
	}
}
