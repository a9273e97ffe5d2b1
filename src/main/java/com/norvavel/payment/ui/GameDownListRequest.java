/*
 * Builds a paygamedownlist XML request for one page of a game download list and turns the reply
 * into GameGroup and GameItem objects. The constructor records the ids and page number, strips
 * quote characters from the device model, wraps it in CDATA and picks a size tier from the display
 * height; toString writes the request body. For the reply, loadGroups reads the public parsedMap,
 * which must already hold a nested map such as parseXml returns, and fills gameGroups from the
 * entry named by its argument.
 */
package com.norvavel.payment.ui;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class GameDownListRequest {
	private String uid;
	private String qid;
	private String cpId;
	private String gid;
	private String model;
	/**
	 * Stays "M" when the display is shorter than 320 pixels, because none of the constructor's
	 * branches match.
	 */
	private String sizeTier = "M";
	private int pageNum;

	public boolean enabled = false;
	private int groupCount;
	/**
	 * Null until loadGroups sees a positive top-level count; groups are added in HashMap iteration
	 * order, not document order.
	 */
	public List gameGroups;

	/**
	 * Nothing here assigns this, so it must be set before loadGroups or that call throws
	 * NullPointerException.
	 */
	public HashMap parsedMap;

	public GameDownListRequest(Context context, String userId, String queryId, String partnerId, String gameId,
			int pageSeq) {

		uid = userId;
		qid = queryId;
		cpId = partnerId;
		gid = gameId;
		pageNum = pageSeq;

		model = Build.MODEL.replaceAll("\"", "").replaceAll("”", "").replaceAll("“", "").replaceAll("'", "");
		model = new StringBuilder().append("<![CDATA[").append(model).append("]]>").toString();

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height = display.getHeight();
		// Each range includes its lower edge: height 400 gives "L", 480 and 600 give "M", 800 and
		// 1280 give "H".
		if (320 <= height && 480 > height) {
			sizeTier = "L";
		} else if (480 <= height && 800 > height) {
			sizeTier = "M";
		} else if (800 <= height) {
			sizeTier = "H";
		}
	}

	// Maps child elements to their text or, for nested elements, to a sub-map; repeated tags get the index appended.
	public HashMap parseXml(Element rootElement) {
		if (rootElement == null)
			return null;

		HashMap map = null;

		NodeList nodes = rootElement.getChildNodes();
		if (nodes.getLength() <= 0)
			return map;

		map = new HashMap();
		Element element = null;
		for (int i = 0; i < nodes.getLength(); i++) {
			// Text between the elements, such as line breaks, is skipped.
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			element = (Element) nodes.item(i);
			if (element.getChildNodes().getLength() <= 0)
				continue;

			if (element.getChildNodes().getLength() == 1
					&& element.getChildNodes().item(0).getNodeType() == Node.TEXT_NODE) {
				map.put(element.getNodeName(), element.getChildNodes().item(0).getNodeValue());
				continue;
			}
			// Only nested elements get a suffix; a repeated text-only element overwrites the
			// earlier value. The suffix is the position in the raw child list, text nodes
			// included, so a second <li> at position 3 is stored as "li3".
			if (map.containsKey(element.getTagName())) {
				map.put(new StringBuilder().append(element.getTagName()).append(i).toString(), parseXml(element));
				continue;
			}
			map.put(element.getTagName(), parseXml(element));
		}
		return map;
	}

	public void loadGroups(String parentNodeName) {
		String tempKey = "";

		HashMap topData = (HashMap) parsedMap.get(parentNodeName);
		// The named entry and its "ac" value must exist, or NullPointerException is thrown; a
		// count of 0 or less leaves gameGroups unchanged.
		groupCount = PasswordRecoveryHandler.parseIntOrDefault(topData.get("ac").toString(), 0);

		if (groupCount > 0) {
			gameGroups = new ArrayList();

			Set entrySet = topData.entrySet();
			Iterator iterator = entrySet.iterator();

			while (iterator.hasNext()) {
				Map.Entry topEntry = (Map.Entry) iterator.next();
				tempKey = (String) topEntry.getKey();

				// Keys from <game> elements, such as "game" and "game5", become groups; other
				// top-level entries are passed over.
				if (!tempKey.startsWith("game")) {
					continue;
				}

				HashMap gameData = (HashMap) topEntry.getValue();
				GameGroup gameGroup = new GameGroup();

				gameGroup.count = PasswordRecoveryHandler.parseIntOrDefault(gameData.get("ac"), 0);
				PasswordRecoveryHandler.toStringOrDefault(gameData.get("gtypename"), "");

				// A group whose count is 0 or less is still added, with items left null.
				if (gameGroup.count > 0) {

					gameGroup.items = new ArrayList();
					Set gameEntrySet = gameData.entrySet();
					Iterator gameIterator = gameEntrySet.iterator();

					while (gameIterator.hasNext()) {
						Map.Entry gameEntry = (Map.Entry) gameIterator.next();
						tempKey = (String) gameEntry.getKey();

						if (!tempKey.startsWith("li")) {
							continue;
						}

						HashMap gameInfo = (HashMap) gameEntry.getValue();

						GameItem gameItem = new GameItem();
						PasswordRecoveryHandler.parseIntOrDefault(gameInfo.get("gameid"), 0);
						gameItem.name = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("gname"), "");

						PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("sysinfo"), "");
						PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("size"), "");
						PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("star"), "");

						gameItem.image = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("img"), "");
						PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("dcount"), "");

						gameItem.downUrl = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("downurl"), "");
						// isfree must be present and numeric; otherwise parseInt throws and
						// loadGroups stops with gameGroups partly filled.
						if (Integer.parseInt(gameInfo.get("isfree").toString()) == 0) {

						}
						PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("price"), "");

						gameItem.rewardType = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("rewardtype"), "0");

						// reward is read only when the reward type is "3"; other types keep the
						// default 0.
						if ("3".equals(gameItem.rewardType)) {
							gameItem.reward = PasswordRecoveryHandler.parseIntOrDefault(gameInfo.get("reward"), 0);
						}
						gameGroup.items.add(gameItem);

					}
				}
				gameGroups.add(gameGroup);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The command name goes in both the a and cmd elements; sysinfo carries the running
		// Android release string.
		builder.append("<xml>").append("<a>paygamedownlist</a>");
		builder.append("<cmd>paygamedownlist</cmd>");
		builder.append("<uid>").append(uid).append("</uid>");
		builder.append("<qid>").append(qid).append("</qid>");
		builder.append("<cpid>").append(cpId).append("</cpid>");
		builder.append("<gid>").append(gid).append("</gid>");
		builder.append("<sysinfo>").append(Build.VERSION.RELEASE).append("</sysinfo>");
		builder.append("<size>").append(sizeTier).append("</size>");
		builder.append("<mtype>").append(model).append("</mtype>");
		builder.append("<pn>").append(pageNum).append("</pn>");
		builder.append("</xml>");
		return builder.toString();
	}
}
