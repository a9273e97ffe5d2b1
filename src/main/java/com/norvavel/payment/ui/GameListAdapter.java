/*
 * Adapts a list of prebuilt item Views to a ListView: each position returns the stored View
 * itself, ignoring convertView, and its id is that View's id.
 */
package com.norvavel.payment.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

final class GameListAdapter extends BaseAdapter {
	private List items;

	public GameListAdapter(GameListView page, List views) {
		this.items = views;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return ((View) items.get(position)).getId();
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		return ((View) items.get(position));
	}
}
