/*
 * Builds a getmsgpushinfov05 XML request and reads the push-message reply into public fields. The
 * constructor stores the ids and message version and picks a size tier from display height (L for
 * 320 to 479, M for 480 to 799, H from 800, M below 320). toString serialises those values; parse
 * takes the response stream, turns the root into nested HashMaps with parseXml, keeps them in
 * parsedMap, and under the msgpush entry fills count, reqTime, viewTime and msgTypes, a list of
 * QueryResult objects each holding PushMsgValue messages. A response that fails to parse leaves
 * the fields unchanged and nothing is reported.
 */
package com.norvavel.payment.ui;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class MsgPushRequest {
	private String uid;
	private String msgVsn;
	private String sizeTier = "M";
	private String partnerId;
	private String qid;
	private String gid;
	private int count;
	/**
	 * One QueryResult per msgtype entry, in HashMap iteration order; null until a reply with a
	 * positive count is parsed.
	 */
	public List msgTypes;
	public HashMap parsedMap;
	/**
	 * Copied from the reply's required reqtime value; viewTime falls back to "60000" when the
	 * reply has none.
	 */
	public String reqTime;
	public String viewTime;

	public MsgPushRequest(Context context, String userId, String msgVsn,
			String partnerid, String queryid, String gameid) {
		this.msgVsn = msgVsn;
		uid = userId;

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

		partnerId = partnerid;
		qid = queryid;
		gid = gameid;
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
				map.put(element.getNodeName(), element.getChildNodes().item(0)
						.getNodeValue());
				continue;
			}
			// A repeated nested tag is keyed as tag name plus its child index, so repeated message
			// elements get distinct keys such as "msg3".
			if (map.containsKey(element.getTagName())) {
				map.put(new StringBuilder().append(element.getTagName()).append(
						i).toString(), parseXml(element));
				continue;
			}
			map.put(element.getTagName(), parseXml(element));
		}
		return map;
	}

	public final void parse(InputStream stream) {
		String tempKey = "";
		QueryResult queryResult = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// If the factory does not support this feature the exception is ignored and parsing
			// goes on without it; with it set, a document carrying a DOCTYPE fails with
			// SAXException, which parse swallows.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder = null;
		Document document = null;
		Element root = null;
		Element element = null;
		boolean isOk = true;
		NodeList contentList = null;

		try {
			builder = factory.newDocumentBuilder();
			// Any parse or I/O failure jumps to the empty catches at the end, so parsedMap, count,
			// reqTime, viewTime and msgTypes keep their previous values.
			document = builder.parse(stream);
			root = document.getDocumentElement();
			contentList = root.getElementsByTagName("st");
			parsedMap = parseXml(root);

			try {
				// A NullPointerException from any required value below (ac, reqtime, tname, type,
				// id) ends this block silently, keeping the msgTypes entries already added; count
				// must be positive for any type to be read.
				if (parsedMap.containsKey("msgpush")) {
					HashMap topData = (HashMap) parsedMap.get("msgpush");
					count = PasswordRecoveryHandler.parseIntOrDefault(topData.get("ac").toString(), 0);
					reqTime = topData.get("reqtime").toString();
					viewTime = PasswordRecoveryHandler.toStringOrDefault(topData.get("viewtime"), "60000");
					if (count > 0) {

						msgTypes = new ArrayList();
						Set entrySet = topData.entrySet();
						Iterator iterator = entrySet.iterator();

						while (iterator.hasNext()) {
							Map.Entry topEntry = (Map.Entry) iterator.next();
							tempKey = (String) topEntry.getKey();

							if (!tempKey.startsWith("msgtype"))
								continue;
							// Each msgtype-prefixed value is cast to HashMap, so it has to come
							// from a nested element.
							HashMap pushInfo = (HashMap) topEntry.getValue();
							queryResult = new QueryResult();
							queryResult.count = PasswordRecoveryHandler.parseIntOrDefault(pushInfo.get("ac")
									.toString(), 0);
							pushInfo.get("tname").toString();
							int type = PasswordRecoveryHandler.parseIntOrDefault(pushInfo.get("type").toString(),
									0);
							// type and msgvsn are read once per message type and copied into each
							// of its messages.
							String msgvsn = PasswordRecoveryHandler.toStringOrDefault(pushInfo.get("msgvsn"), "");
							// A type whose count is 0 or less is still added to msgTypes, with
							// items left null.
							if (queryResult.count > 0) {
								queryResult.items = new ArrayList();

								Set msgEntrySet = pushInfo.entrySet();
								Iterator msgIterator = msgEntrySet.iterator();

								while (msgIterator.hasNext()) {
									Map.Entry msgEntry = (Map.Entry) msgIterator.next();
									tempKey = (String) msgEntry.getKey();

									// A key passes when it starts with "msg" and does not end with
									// "vsn": "msg4" passes, "msgvsn" is dropped, and "ac", "tname"
									// and "type" fail the prefix test.
									if(!tempKey.startsWith("msg") || tempKey.endsWith("vsn")) {
										continue;
									}

									HashMap gameInfo = (HashMap) msgEntry.getValue();

									PushMsgValue pushMsgValue = new PushMsgValue();
									pushMsgValue.msgType = type;
									pushMsgValue.pushMsgVsn = msgvsn;
									pushMsgValue.pushMsgId = PasswordRecoveryHandler.parseIntOrDefault(gameInfo
											.get("id").toString(), 0);
									pushMsgValue.pushMsgContent = PasswordRecoveryHandler.toStringOrDefault(gameInfo
											.get("msginfo"), "");
									pushMsgValue.pushMsgTitle = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("msgtitle"),
											"");
									pushMsgValue.pushMsgUrl = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("msgurl"), "");
									pushMsgValue.pushMsgIsFp = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("isfp"), "");
									pushMsgValue.pushMsgpTime = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("ptime"), "");
									pushMsgValue.pushMsgeTime = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("etime"), "");
									pushMsgValue.pushMsgeAction = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("action"), "");
									// The default "0_" splits to ["0"] because split drops
									// trailing empty strings, so page type and info stay unset;
									// "3_abc" gives type 3 and info "abc".
									pushMsgValue.pushMsgePage = PasswordRecoveryHandler.toStringOrDefault(gameInfo.get("pageid"), "0_");
									// pageid has the form "<type>_<info>"
									String[] temp = pushMsgValue.pushMsgePage.split("_");
									// A value with any other number of parts, such as "a_b_c", is
									// ignored. A non-numeric type part throws
									// NumberFormatException, which propagates out of parse.
									if (temp.length == 2) {
										pushMsgValue.pushMsgePageType = Integer
												.valueOf(temp[0]);
										pushMsgValue.pushMsgePageInfo = temp[1];
									}
									queryResult.items.add(pushMsgValue);
								}
							}
							msgTypes.add(queryResult);
						}
					}
				}
			} catch (NullPointerException e) {
				
			}

			// An st whose first child text is "0" clears isOk; an empty <st/> has no child, so
			// item(0) is null and the NullPointerException leaves parse, being outside the inner
			// catch.
			if (contentList.getLength() > 0) {
				element = (Element) contentList.item(0);
				isOk = !"0".equals(element.getChildNodes().item(0)
						.getNodeValue());
			}

		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("<xml>");
		builder.append("<a>getmsgpushinfov05</a>");
		builder.append("<cmd>getmsgpushinfov05</cmd>");
		builder.append("<uid>").append(uid).append("</uid>");
		builder.append("<partnerid>").append(partnerId).append("</partnerid>");
		builder.append("<qid>").append(qid).append("</qid>");
		builder.append("<gid>").append(gid).append("</gid>");
		builder.append("<msgvsn>").append(msgVsn).append("</msgvsn>");
		builder.append("<size>").append(sizeTier).append("</size>");

		builder.append("</xml>");
		return builder.toString();
	}
}
