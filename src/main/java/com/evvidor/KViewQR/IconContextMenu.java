/*
 * addItem collects icon items in order, and createMenu copies them into an AlertDialog whose rows
 * IconMenuAdapter draws. Items must be added before createMenu; later addItem or clearItems calls
 * leave a dialog already built unchanged. A tapped row's position picks the item from that copy,
 * and its actionTag goes to the listener. The listener is read at tap time, so one set after
 * createMenu is still used.
 */
package com.evvidor.KViewQR;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A context menu shown as a dialog: each item is an icon with its title. A tap closes the dialog
 * and hands the item's action tag to the listener.
 */
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private static class IconContextMenuItem {
		final CharSequence text;
		final Drawable image;
		final int actionTag;

		IconContextMenuItem(Resources res, CharSequence title, int imageResourceId, int actionTag) {
			this.text = title;
			// The drawable is loaded once, when the item is added, and reused for every row that
			// shows it.
			this.image = res.getDrawable(imageResourceId);
			this.actionTag = actionTag;
		}
	}

	private final Context mContext;
	private final ArrayList<IconContextMenuItem> mItems = new ArrayList<IconContextMenuItem>();
	private IconContextMenuOnClickListener mClickHandler = null;

	/**
	 * @param id the caller's id for this menu; the dialog itself needs none.
	 */
	public IconContextMenu(Context context, int id) {
		mContext = context;
	}

	public void addItem(Resources res, CharSequence title, int imageResourceId, int actionTag) {
		mItems.add(new IconContextMenuItem(res, title, imageResourceId, actionTag));
	}

	public void clearItems() {
		mItems.clear();
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		mClickHandler = listener;
	}

	/**
	 * Builds the dialog from the items added so far. An empty title shows none.
	 */
	public AlertDialog createMenu(String menuTitle) {
		// The copy keeps the dialog's rows and the tapped index in step, even if mItems changes
		// while the dialog is open.
		final ArrayList<IconContextMenuItem> items = new ArrayList<IconContextMenuItem>(mItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if (menuTitle != null && !menuTitle.isEmpty())
			builder.setTitle(menuTitle);
		builder.setAdapter(new IconMenuAdapter(items), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With no listener the tap only closes the dialog.
				if (mClickHandler != null)
					mClickHandler.onClick(items.get(which).actionTag);
			}
		});
		AlertDialog dialog = builder.create();
		// A touch outside cancels the dialog without calling the listener.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private class IconMenuAdapter extends BaseAdapter {
		private final ArrayList<IconContextMenuItem> items;

		IconMenuAdapter(ArrayList<IconContextMenuItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the action tag, so items that share a tag share an id.
			return items.get(position).actionTag;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views come from this adapter, which only builds TextViews, so the cast
			// holds.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				// 12 dp in pixels, e.g. 24 px at density 2.0; it sets both the padding and the gap
				// between icon and text.
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						mContext.getResources().getDisplayMetrics());
				textView = new TextView(mContext);
				textView.setPadding(padding, padding, padding, padding);
				textView.setCompoundDrawablePadding(padding);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}
			IconContextMenuItem item = items.get(position);
			textView.setText(item.text);
			// The icon is set on every call, because a recycled row still holds another item's
			// icon.
			textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
			return textView;
		}
	}
}
