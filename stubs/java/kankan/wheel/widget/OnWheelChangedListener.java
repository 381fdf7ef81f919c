// Stand-in for the kankan Android wheel widget (kankan.wheel.widget.OnWheelChangedListener), which no
// registry serves.
package kankan.wheel.widget;

/** Told when a WheelView's current item changes. */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
