/*
 * Base for simple list adapters: a subclass supplies only text(item). getView inflates the row
 * layout once, reuses it on recycle and writes that text into the TextView with textId.
 */
package com.dorratia.activity.account.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A list of items shown as one text each, in the given row layout. */
public abstract class TextListAdapter<T> extends BaseAdapter {

	/**
	 * The list is held by reference, so changes made to it show once notifyDataSetChanged is
	 * called. A null list counts as empty.
	 */
	private List<T> list;
	private Context context;
	private int layout;
	private int textId;

	protected TextListAdapter(List<T> list, Context context, int layout, int textId) {
		this.list = list;
		this.context = context;
		this.layout = layout;
		this.textId = textId;
	}

	/** The text shown for an item. */
	protected abstract String text(T item);

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent to get its layout params but not attached; the ListView
			// attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(textId)).setText(text(list.get(position)));
		return convertView;
	}
}
