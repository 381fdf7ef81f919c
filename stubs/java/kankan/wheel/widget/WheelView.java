// Stand-in for the kankan Android wheel widget (kankan.wheel.widget.WheelView), which no registry
// serves: a small wheel picker.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows the adapter's items around the current one, the current one in the middle on a grey band.
 * Dragging moves the current item by one for each item height dragged, a fling by as many items as
 * it would travel in a tenth of a second; each change is told to the listeners.
 */
public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5;
	private static final float FLING_SECONDS = 0.1f;
	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;
	private static final int CURRENT_COLOR = 0xFFD0D0D0;

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final GestureDetector gestureDetector;
	private float scrolled;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(BACKGROUND_COLOR);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scrolled = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrolled += distanceY;
				int items = (int) (scrolled / itemHeight());
				scrolled -= items * itemHeight();
				moveBy(items);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				moveBy(Math.round(-velocityY * FLING_SECONDS / itemHeight()));
				return true;
			}
		});
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** An index outside the adapter's items is ignored. The change is shown at once, animated or not. */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private void moveBy(int items) {
		if (items != 0) {
			setCurrentItem(Math.max(0, Math.min(currentItem + items, viewAdapter.getItemsCount() - 1)));
		}
	}

	private float itemHeight() {
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	private void showItems() {
		removeAllViews();
		if (viewAdapter.getItemsCount() == 0) {
			return;
		}
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			View item = viewAdapter.getItem(i, null, this);
			if (item == null) {
				// before the first or after the last item: an unseen item keeps the current one in the middle
				item = viewAdapter.getItem(0, null, this);
				item.setVisibility(INVISIBLE);
			} else if (i == currentItem) {
				item.setBackgroundColor(CURRENT_COLOR);
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
