/*
 * Reports a finished game download to the server on a worker thread. notifyOtherGame builds a
 * GameDownEndRequest from the item's download URL, the pay id reached through the download task's
 * owners, and the startup game ids. It posts the request to the tompaygamesurl setting, or a
 * built-in default, and parses the status from the XML reply. The outcome is only logged: the task
 * returns null and has no onPostExecute, so nothing reaches the UI.
 */
package com.norvavel.payment.ui;

import android.os.AsyncTask;

import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentStartup;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

final class NotifyGameTask extends AsyncTask {
	private DownloadFileTask downloadTask;
	private final GameItem item;

	NotifyGameTask(DownloadFileTask downloadFileTask, GameItem item) {
		downloadTask = downloadFileTask;
		this.item = item;
	}

	private File notifyOtherGame() {
		TomPayGoffer context=downloadTask.owner.listener.owner.context;
		GameDownEndRequest info = new GameDownEndRequest(context,
				TomPaymentStartup.getGameUserId(context), TomPaymentStartup.gameIds.queueId,
				TomPaymentStartup.gameIds.partnerId, TomPaymentStartup.gameIds.groupId, this.item.downUrl,
				downloadTask.owner.listener.owner.payId);
		try {
			// Uses the same settings key and default endpoint as the game list load; only the
			// request body differs.
			String rst = PasswordRecoveryHandler.postForm(
					TomPaymentStartup.getSettings(context).getProperty("tompaygamesurl", "http://g.example/cogame/v04/op.jsp"), info.toString(),
					context);
			InputStream ins = new DataInputStream(new ByteArrayInputStream(rst
					.getBytes()));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// reject DOCTYPE declarations so no external entities are resolved
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the parser does not know this feature; parse as before
			}
			DocumentBuilder db;
			try {
				db = dbf.newDocumentBuilder();
				Document dt = db.parse(ins);
				Element el = dt.getDocumentElement();
				NodeList nl = el.getElementsByTagName("st");
				if (nl.getLength() > 0) {
					Element ts = (Element) nl.item(0);
					Node node = ts.getChildNodes().item(0);
					// As in LoadGamesTask, a first st element with text "0" sets enabled, and any
					// other outcome leaves it unchanged.
					if ("0".equals(node.getNodeValue())) {
						info.enabled = true;
					}
				}
			} catch (ParserConfigurationException e) {
				SdkLog.log(e.getMessage());
			} catch (SAXException e) {
				SdkLog.log(e.getMessage());
			} catch (IOException e) {
				SdkLog.log(e.getMessage());
			}
		} catch (Exception e) {
			// Any other exception, such as a null reply, is printed here; the logging below runs
			// in every case.
			e.printStackTrace();
		}
		SdkLog.log("OtherGameNotify : "+info.toString());
		SdkLog.log("OtherGameNotify.state : " + info.enabled);
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return notifyOtherGame();
	}
}
