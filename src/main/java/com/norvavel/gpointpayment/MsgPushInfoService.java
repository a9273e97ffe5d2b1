/*
 * Runs a background service that, when created, reads push-message ids from the tompay.properties
 * asset and looks up the host app's notification layout, view and icon resource ids by reflection
 * into static fields. It then starts a PushInfoTask that is given this service as its constructor
 * argument, after the notification manager and timer it keeps in public fields are set. When the
 * service is destroyed, the task is cancelled and the service starts itself again, so a new
 * onCreate repeats the whole setup.
 */
package com.norvavel.gpointpayment;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.norvavel.payment.ui.PushInfoTask;
import com.norvavel.payment.ui.SdkLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.Timer;

public class MsgPushInfoService extends Service {

	public List messages;
	public Timer timer;
	public PushInfoTask pollTask;
	public NotificationManager notificationManager;
	public String partnerId = "";
	public String queueId = "";
	public String groupId = "";
	public String lastMessage;
	/**
	 * Static, so every instance shares them and they can be read without a service reference. Only
	 * notifyIconId has a starting value, the platform chat icon, which it keeps if its drawable
	 * lookup fails. The other ids stay 0 until onCreate sets them.
	 */
	public static int notifyLayoutId, notifyImageId, notifyTitleId, notifyContentId, notifyIconId = android.R.drawable.stat_notify_chat;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Properties props = new Properties();
		try {
			// If the asset can't be opened or read, the three ids keep their "" start values. Once
			// it loads, a missing key yields its default instead ("00", "00", "1").
			InputStream in = getAssets().open("tompay.properties");
			props.load(in);
			this.partnerId = props.getProperty("tompushmsgpartnerid", "00");
			this.queueId = props.getProperty("tompushmsgqid", "00");
			this.groupId = props.getProperty("tompushmsggid", "1");
			if (in != null) {
				in.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// Resource ids are looked up by name in the host application's R classes
		try {
			// One try covers all five lookups, so the first failure skips the rest: ids found
			// earlier keep their values and later ones keep their start values. getInt(null) works
			// because generated R fields are static.
			Field myfield = Class.forName(this.getPackageName() + ".R$id").getField("tompay_notify_content");
			myfield.setAccessible(true);
			notifyContentId = myfield.getInt(null);
			
			myfield = Class.forName(this.getPackageName() + ".R$id").getField("tompay_notify_title");
			myfield.setAccessible(true);
			notifyTitleId = myfield.getInt(null);
			
			myfield = Class.forName(this.getPackageName() + ".R$id").getField("tompay_notify_image");
			myfield.setAccessible(true);
			notifyImageId = myfield.getInt(null);
			
			myfield = Class.forName(this.getPackageName() + ".R$layout").getField("tompay_layout_notification");
			myfield.setAccessible(true);
			notifyLayoutId = myfield.getInt(null);
			
			myfield = Class.forName(this.getPackageName() + ".R$drawable").getField("tompay_notify_icon");
			myfield.setAccessible(true);
			notifyIconId = myfield.getInt(null);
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
		
		this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		this.timer = new Timer();
		// Created and executed last, so the resource ids, notificationManager and timer are
		// already assigned when the task begins.
		this.pollTask = new PushInfoTask(this);
		this.pollTask.execute();
		
		SdkLog.log("MsgPushInfoService.onCreate...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.pollTask != null) {
			// The true argument asks for the task to be interrupted if it is running. The field is
			// then cleared.
			this.pollTask.cancel(true);
			this.pollTask = null;
		}
		// Restart the service whenever it is destroyed
		Intent intent = new Intent(this, MsgPushInfoService.class);
		// Starting this same class from its own onDestroy brings the service back, which runs
		// onCreate again with a new timer and task.
		startService(intent);
	}

}
