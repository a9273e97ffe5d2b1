/*
 * Polls the push server once and schedules the resulting notifications on the service's timer.
 * fetchPushInfo runs in the background. It builds a version summary from the app's version and the
 * notice and private message versions stored last time, then posts it through a MsgPushRequest and
 * parses the reply into that request. When the success code comes back, onPostExecute walks every
 * message queue, saves the newest notice or private version and schedules one notification per
 * message, spaced by viewTime. On every result it also schedules the next poll.
 */
package com.norvavel.payment.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.norvavel.gpointpayment.MsgPushInfoService;
import com.norvavel.gpointpayment.TomPaymentStartup;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Iterator;

public final class PushInfoTask extends AsyncTask<Object, Object, Object> {

	private MsgPushInfoService service;
	/**
	 * fetchPushInfo always creates this before returning, and onPostExecute reads its reqTime on
	 * every result, so the background step must complete first.
	 */
	private MsgPushRequest request;

	public PushInfoTask(MsgPushInfoService service) {
		this.service = service;
	}

	protected final Object doInBackground(Object... params) {
		return fetchPushInfo();
	}

	protected final void onPostExecute(Object result) {
		Integer integer = (Integer) result;
		// -1761569021 is what fetchPushInfo returns after a successful post and parse; the other
		// return value falls to default, and then only the next poll is scheduled.
		switch (integer) {
			case -1761569021:
				//消息获取成功
				//获取最新的所有消息
				service.messages = request.msgTypes;
				//循环每个类型
				int index = 0;
				if(service.messages != null && service.messages.size() > 0){
					for(Iterator ite = service.messages.iterator(); ite.hasNext();){
						QueryResult msgqueue = (QueryResult) ite.next();
						if(msgqueue!=null && msgqueue.items!=null && msgqueue.items.size()>0){
							//循环每个类型的消息内容
							for(Iterator it = msgqueue.items.iterator(); it.hasNext();){
								PushMsgValue info = (PushMsgValue) it.next();
								SdkLog.log(info.toString());
								if(2==info.msgType) {
									//保存最新版本到SharedPreference中
									service.getSharedPreferences("tommsgpushinfo", Context.MODE_PRIVATE).edit()
											.putString("msgnoticeinfovsn", info.pushMsgVsn).commit();
								} else if(3==info.msgType) {
									//保存最新版本到SharedPreference中
									service.getSharedPreferences("tommsgpushinfo", Context.MODE_PRIVATE).edit()
											.putString("msgprivateinfovsn", info.pushMsgVsn).commit();
								}
								//通知到Notification
								PushNotificationTask notificationTask = new PushNotificationTask(service,
										1, info);
								// index counts across all queues, so the delay is index times
								// viewTime: with a viewTime of "5000" the first message fires at
								// once, the second after 5000 ms and the third after 10000 ms.
								service.timer.schedule(notificationTask,
										(index)*Long.parseLong(request.viewTime));
								index++;
							}
						}
					}
				}
				break;
			default:
				break;
		}
		// reqTime from the reply sets the next poll delay in milliseconds; without it the delay is
		// 3600000 ms, one hour.
		if(null!=request.reqTime) {
			PushNotificationTask nextPollTask = new PushNotificationTask(service,
					0, null);
			service.timer.schedule(nextPollTask, Long.parseLong(request.reqTime));
		} else {
			PushNotificationTask nextPollTask = new PushNotificationTask(service,
					0, null);
			service.timer.schedule(nextPollTask, 3600000L);
		}
		super.onPostExecute(result);
	}

	private Integer fetchPushInfo() {
		//获取Version CODE,VersionName
		String vsnInfoList = "";
		try {
			PackageInfo pinfo = service.getPackageManager().getPackageInfo(
					service.getApplication().getPackageName(), 0);
			vsnInfoList = pinfo.versionCode+ "_"
					+ pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The summary starts with type 1 and versionCode_versionName; if the package lookup fails,
		// the text after "1," is empty.
		service.lastMessage = "1,"+vsnInfoList;
		//读取缓存起来的公告最新信息版本号
		String msgVsnNoticeInfo = service.getSharedPreferences("tommsgpushinfo",Context.MODE_PRIVATE).getString("msgnoticeinfovsn","");
		if(msgVsnNoticeInfo.trim().length() != 0){
			// Each stored version adds an entry after "|", giving at most
			// "1,<code>_<name>|2,<notice>|3,<private>".
			service.lastMessage = service.lastMessage + "|" + 2 + "," + msgVsnNoticeInfo;
		}
		//读取缓存起来的独享最新信息版本号
		String msgVsnPrivateInfo = service.getSharedPreferences("tommsgpushinfo",Context.MODE_PRIVATE).getString("msgprivateinfovsn","");
		if(msgVsnPrivateInfo.trim().length() != 0){
			service.lastMessage = service.lastMessage + "|" + 3 + "," + msgVsnPrivateInfo;
		}
		//发送请求给服务器端获取最新信息
		request = new MsgPushRequest(service, TomPaymentStartup.getClientId(service), service.lastMessage,
				service.partnerId, service.queueId, service.groupId);
		//请求信息
		SdkLog.log("getMsgPushInfo : toString : " + request);
		String httpResultByPost = "";
		try {
			try {
				//获取服务器结果
				httpResultByPost = PasswordRecoveryHandler.postForm(TomPaymentStartup.getSettings(service).getProperty("tompaypushurl", "http://push.example/cogame/v04/op.jsp"),request.toString(),service);
				//解析最新消息结果
				request.parse(new DataInputStream(new ByteArrayInputStream(httpResultByPost.getBytes())));
			} catch(Exception e){
				e.printStackTrace();
				// Any exception from posting or parsing returns the failure code, so no
				// notifications are scheduled this round.
				return -1761569022;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1761569022;
		}
		return -1761569021;
	}
}
