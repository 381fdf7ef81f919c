/*
 * The adapter serves two row kinds, chosen by isSection() on each item. getViewTypeCount and
 * getItemViewType keep them apart, so any convertView that getView receives was built from the
 * layout matching its item.
 */
package com.evvidor.KViewQR.DebugPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvidor.KViewQR.R;

import java.util.ArrayList;

/**
 * Shows the debug list: section headers and DebugItem rows (title over its value). Headers are
 * not enabled, so a tap on them reaches no listener.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

	private final ArrayList<Item> items;
	private final LayoutInflater inflater;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns (0 and 1), since the list keeps a
		// recycle pool per kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).isSection() ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return !items.get(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = items.get(position);
		View v = convertView;
		if (item.isSection()) {
			// A new row is inflated only when nothing is recycled; a recycled row already has the
			// header layout.
			if (v == null)
				v = inflater.inflate(R.layout.dp_list_item_section, parent, false);
			((TextView) v.findViewById(R.id.list_item_section_text)).setText(((SectionItem) item).getTitle());
		} else {
			if (v == null)
				v = inflater.inflate(R.layout.dp_list_item_debugitem, parent, false);
			// Every item whose isSection() is false is cast to DebugItem, so any other Item type
			// here would throw ClassCastException.
			DebugItem debugItem = (DebugItem) item;
			((TextView) v.findViewById(R.id.list_item_entry_title)).setText(debugItem.main_txt);
			((TextView) v.findViewById(R.id.list_item_entry_summary)).setText(debugItem.sub_txt);
		}
		return v;
	}
}
