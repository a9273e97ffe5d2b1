/*
 * Plain holder for one page of payment listing data: game, item and group lists, titles, paging
 * and enable flags, and order and payment identifiers, all set by the constructor and public
 * afterwards.
 */
package com.norvavel.payment.ui;

import java.util.List;

public final class PayInfo {
	public List gameList;
	public List itemList;
	public List groupList;
	public String title;
	public String subtitle;
	public boolean hasNext;
	public boolean enabled;
	public String type;
	public String sysInfo;
	public String size;
	public String mediaType;
	public String orderId;
	public String payId;
	public String cpId;
	public int pageNum;
	public String message;
	public String notice;
	public String jsonExtra;

	/**
	 * The lists are kept as the same references the caller passes, so later changes to them show
	 * through here.
	 */
	public PayInfo(List gameList, List itemList, List groupList, String title, String subtitle, boolean hasNext,
			boolean enabled, boolean handlerNavi, String type, String sysInfo, String size, String mediaType,
			String orderId, String payId, String cpId, int pageNum, String message, String notice,
			String jsonExtra) {
		this.gameList = gameList;
		this.itemList = itemList;
		this.groupList = groupList;
		this.title = title;
		this.subtitle = subtitle;
		this.hasNext = hasNext;
		this.enabled = enabled;
		this.type = type;
		this.sysInfo = sysInfo;
		this.size = size;
		this.mediaType = mediaType;
		this.orderId = orderId;
		this.payId = payId;
		this.cpId = cpId;
		this.pageNum = pageNum;
		this.message = message;
		this.notice = notice;
		this.jsonExtra = jsonExtra;
	}
}
