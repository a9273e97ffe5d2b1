/*
 * Broadcast receiver that opens another installed app by starting the launcher activity of the
 * package named in the pushmsg_packagename extra.
 */
package com.norvavel.gpointpayment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norvavel.payment.ui.SdkLog;

public class Notify2TomPayReceiver extends BroadcastReceiver{

	@Override  
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra("pushmsg_packagename"); 
		// A missing or empty package name ends the broadcast with no action.
		if(packageName == null || packageName.length() <= 0)
			return;
		try {
			PackageManager manager = context.getPackageManager();
		    Intent it = new Intent(manager.getLaunchIntentForPackage(packageName));
		    it.addCategory(Intent.CATEGORY_LAUNCHER);
		    context.startActivity(it);
		} catch (Exception e){
			SdkLog.logWithTag("Notify2TomPayReceiver", e.getMessage());
		}
	} 
	
}
