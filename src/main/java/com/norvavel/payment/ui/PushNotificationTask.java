/*
 * Runs on a Timer in one of two modes chosen by type. With type 1, it posts a notification for a
 * PushMsgValue through a custom RemoteViews layout and picks the click target from the message's
 * page type. With type 0, it restarts the service's poll task. The message's pushMsgId is used
 * both as the notification id and as the PendingIntent request code.
 */
package com.norvavel.payment.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.norvavel.gpointpayment.MsgPushInfoService;
import com.norvavel.gpointpayment.TomPayGoffer;

import java.util.TimerTask;

/**
 * 放到notification任务到通知栏
 *
 */
public final class PushNotificationTask extends TimerTask{
	
	private MsgPushInfoService service;
	
	private PushMsgValue message;
	
	private boolean sent = false;
	
	private int type = 0;
	
	public PushNotificationTask(MsgPushInfoService service, int type, PushMsgValue message) {
		this.service = service;
		this.type = type;
		this.message = message;
	}
	
	@Override
	public final void run() {
		if(1 == this.type){
			if(message != null){ //弹出通知
				Notification notification = new Notification(MsgPushInfoService.notifyIconId,
						message.pushMsgContent,System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				
				//显示的消息
				RemoteViews rv = new RemoteViews(service.getPackageName(),MsgPushInfoService.notifyLayoutId);
				rv.setImageViewResource(MsgPushInfoService.notifyImageId, MsgPushInfoService.notifyIconId);
				rv.setTextViewText(MsgPushInfoService.notifyTitleId, message.pushMsgTitle);
				rv.setTextViewText(MsgPushInfoService.notifyContentId, message.pushMsgContent);
				notification.contentView = rv;
				
				Intent intent = null;
				PendingIntent pendingIntent = null;
				String packageName = null;
				// Page type 1 opens TomPayGoffer. Types 2 and 3 parse pushMsgePageInfo as a URI
				// and view it. Type 4 broadcasts this app's package name. Type 0 and any other
				// value set no intent.
				switch (message.pushMsgePageType) {
				case 0:
					break;
				case 1:
					intent = new Intent(service, TomPayGoffer.class);
					pendingIntent = PendingIntent.getActivity(service, message.pushMsgId, intent, 0);
					break;
				case 2:
				case 3:
					try {
						packageName = message.pushMsgePageInfo;
						intent = new Intent("android.intent.action.VIEW", Uri.parse(packageName));
						pendingIntent = PendingIntent.getActivity(service, message.pushMsgId, intent, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						packageName = service.getPackageName();
						intent = new Intent("com.norvavel.gpointpayment.notify2tompay");
						intent.putExtra("pushmsg_packagename", packageName);
						pendingIntent = PendingIntent.getBroadcast(service, message.pushMsgId, intent, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
					
				}
				
				// The fallback broadcast covers page type 0, unknown types, and a type 2 to 4
				// whose setup threw before creating the intent. packageName is whatever had been
				// set by then, possibly null.
				if(null == intent){
					intent = new Intent("com.norvavel.pushmsg.pull.notify2app");
					intent.putExtra("pushmsg_packagename", packageName);
					pendingIntent = PendingIntent.getBroadcast(service, message.pushMsgId, intent, 0);
				}
				notification.contentIntent = pendingIntent;
				
				// Posting with an id that is already shown replaces that notification, so messages
				// with the same pushMsgId do not stack.
				service.notificationManager.notify(message.pushMsgId, notification);
			}
		} else if(0 == type ){
			
			// The poll task is restarted only if one already exists. A new PushInfoTask replaces
			// the reference before execute is called.
			if(null != service.pollTask){
				service.pollTask = null;
				service.pollTask = new PushInfoTask(service);
				service.pollTask.execute();
			}
		}
		
	}

}
