/*
 * Adapter over prebuilt row views: each position returns the stored View itself and ignores
 * convertView, and the item id is that view's id. The page argument is not kept.
 */
package com.norvavel.payment.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

final class RecordListAdapter extends BaseAdapter {
	private List records;
	
	public RecordListAdapter(ConsumeRecordView consumeRecordView, List records) {
		this.records = records;
	}

	@Override
	public final int getCount() {
		return records.size();
	}

	@Override
	public final Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return ((View)records.get(position)).getId();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return (View)records.get(position);
	}
}
