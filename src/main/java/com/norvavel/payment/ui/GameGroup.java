/*
 * Game group filled by loadGroups: declared count and its GameItem list.
 */
package com.norvavel.payment.ui;

import java.util.List;

public final class GameGroup {
	public int count;
	public List items;
}
