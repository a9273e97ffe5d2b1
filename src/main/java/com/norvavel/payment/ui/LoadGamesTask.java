/*
 * Fetches the downloadable game list from the server and shows it as a ListView on the game list
 * page. loadGames stores a fresh GameDownListRequest in page.info, posts it, parses the XML reply
 * into that request's groups and status flag, and returns null. onPostExecute then reads page.info
 * to choose between a failure toast and building the list, so the outcome lives on the page, not
 * in the task's result.
 */
package com.norvavel.payment.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentStartup;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

final class LoadGamesTask extends AsyncTask {
	private GameListView page;
	private ProgressDialog progressDialog;

	LoadGamesTask(GameListView page) {
		this.page = page;
	}

	private Integer loadGames() {
		// page.info is replaced before any network work, so onPostExecute sees this request even
		// when the post or the parse fails.
		page.info = new GameDownListRequest(page.context, TomPaymentStartup
				.getGameUserId(page.context), TomPaymentStartup.gameIds.queueId, TomPaymentStartup.gameIds.partnerId,
				TomPaymentStartup.gameIds.groupId, 1);
		TomPayGoffer context = page.context;
		GameDownListRequest info = page.info;
		try {
			String rst = PasswordRecoveryHandler.postForm(
					TomPaymentStartup.getSettings(context).getProperty("tompaygamesurl", "http://g.example/cogame/v04/op.jsp"), info.toString(),
					context);
			// getBytes uses the platform default charset to turn the reply back into bytes for the
			// parser.
			InputStream ins = new DataInputStream(new ByteArrayInputStream(rst
					.getBytes()));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// reject DOCTYPE declarations so no external entities are resolved
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the parser does not know this feature; parse as before
			}
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dt = db.parse(ins);
				Element el = dt.getDocumentElement();
				NodeList nl = el.getElementsByTagName("st");
				info.parsedMap = info.parseXml(el);
				try{
					if(info.parsedMap.containsKey("games")){
						info.loadGroups("games");
					}
				}catch(NullPointerException e){
					SdkLog.log(e.getMessage());
				}
				if (nl.getLength() > 0) {
					Element ts = (Element) nl.item(0);
					Node node = ts.getChildNodes().item(0);
					// The status is the text of the first st element: "0" sets enabled, while any
					// other value or a missing st element leaves it untouched.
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
			e.printStackTrace();

		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadGames();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		if (!page.info.enabled) {
			Toast.makeText(page.context, "内容加载失败..请重试",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(page.context, "加载完毕", Toast.LENGTH_LONG).show();
			page.games = page.info.gameGroups;
			// Groups are flattened in order into page.downloads, skipping null groups and empty
			// item lists, so groups of 2 and 3 items give 5 rows.
			if (page.games != null && page.games.size() > 0) {
				page.downloads = new ArrayList();
				for (Object groupObject : page.games) {
					GameGroup gg=(GameGroup)groupObject;
					if (gg != null) {
						if(gg.items!=null && gg.items.size()>0){
							for (Object itemObject : gg.items) {
								GameItem item=(GameItem)itemObject;
								page.downloads.add(item);
							}
						}
					}
				}
				// The list goes into the static rootLayout of GameListView. When no games come
				// back, the success toast still shows but no list is added.
				ListView listView = new ListView(page.context);
				listView.setAdapter(new GameListAdapter(page, page.buildGameViews(page,page.downloads)));
				listView.setScrollingCacheEnabled(false);
				listView.setDivider(new ColorDrawable(0xff666666));
				listView.setDividerHeight(1);
				listView.setOnItemClickListener(page.itemClickListener);
				GameListView.rootLayout.addView(listView);
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(page.context);
		progressDialog.setOnCancelListener(new LoadGamesCancelListener(this));
		progressDialog.setMessage("正在加载游戏数据..");
		progressDialog.show();
	}
}
