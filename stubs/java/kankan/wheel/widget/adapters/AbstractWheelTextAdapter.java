// Stand-in for the kankan Android wheel widget (kankan.wheel.widget.adapters.AbstractWheelTextAdapter),
// which no registry serves: the base of the wheel adapters, giving each item as a TextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	private static final int TEXT_COLOR = 0xFF202020;
	private static final int DEFAULT_TEXT_SIZE = 24;

	protected final Context context;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** In sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** Styles an item's view; called each time an item is given. */
	protected void configureTextView(TextView view) {
		view.setTextColor(TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine();
	}

	/** The item's view, reusing cachedView when it is a TextView; null for an index out of range. */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}
}
