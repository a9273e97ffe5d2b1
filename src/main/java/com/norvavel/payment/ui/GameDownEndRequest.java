package com.norvavel.payment.ui;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * Builds the gamedownendalter request body, including a key computed from the request fields.
 */
public final class GameDownEndRequest {
	private String uid;
	private String qid;
	private String cpId;
	private String gid;
	private String payId;
	private String downUrl;
	private String key;
	private String model;
	private String sizeTier = "M";
	public boolean enabled = false;

	public GameDownEndRequest(Context context, String userId, String queryId,
			String partnerId, String gameId, String downurl, String payid) {
		uid = userId;
		qid = queryId;
		cpId = partnerId;
		gid = gameId;
		downUrl = downurl;
		payId = payid;

		model = Build.MODEL.replaceAll("\"", "").replaceAll("”", "").replaceAll(
				"“", "").replaceAll("'", "");
		model = new StringBuilder().append("<![CDATA[").append(model).append(
				"]]>").toString();

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height = display.getHeight();
		if (320 <= height && 480 > height) {
			sizeTier = "L";
		} else if (480 <= height && 800 > height) {
			sizeTier = "M";
		} else if (800 <= height) {
			sizeTier = "H";
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The key is PasswordRecoveryHandler.md5Hex of uid, qid, cpId, gid, sizeTier and downUrl, joined without
		// separators and followed by "paymentdown". payId and model are not part of it. Changing
		// the fields or their order changes the key, and it is recomputed on every toString call.
		sb.append(uid).append(qid).append(cpId).append(gid).append(sizeTier)
				.append(downUrl).append("paymentdown");
		key = PasswordRecoveryHandler.md5Hex(sb.toString());

		sb = new StringBuilder();
		sb.append("<xml>").append("<cmd>gamedownendalter</cmd>");
		sb.append("<uid>").append(uid).append("</uid>");
		sb.append("<qid>").append(qid).append("</qid>");
		sb.append("<cpid>").append(cpId).append("</cpid>");
		sb.append("<gid>").append(gid).append("</gid>");
		sb.append("<size>").append(sizeTier).append("</size>");
		sb.append("<downurl>").append(downUrl).append("</downurl>");
		sb.append("<payid>").append(payId).append("</payid>");
		sb.append("<key>").append(key).append("</key>");
		sb.append("<mtype>").append(model).append("</mtype>");
		sb.append("</xml>");
		return sb.toString();
	}
}
