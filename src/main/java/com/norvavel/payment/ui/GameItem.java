/*
 * Game entry filled by loadGroups: name, image, download link, reward fields.
 */
package com.norvavel.payment.ui;

public final class GameItem {
	public String name;
	public String image;
	public String downUrl;
	public String rewardType;
	public int reward;
}
