package com.evvidor.KViewQR.PlaySpeedSeekBar;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Press feedback for image buttons and clickable labels: the view's background (or, for an image
 * button, its image) is brightened while it is pressed or focused.
 */
public class ChangeImgBtnEffect {

	private static final ColorMatrixColorFilter PRESSED_FILTER = new ColorMatrixColorFilter(new ColorMatrix(new float[] {
			1.5f, 0, 0, 0, 40,
			0, 1.5f, 0, 0, 40,
			0, 0, 1.5f, 0, 40,
			0, 0, 0, 1, 0 }));

	private static void setPressedLook(View v, boolean pressed) {
		Drawable d = v.getBackground();
		if (d == null && v instanceof ImageView)
			d = ((ImageView) v).getDrawable();
		if (d != null) {
			// mutate() keeps the filter off other views that share the same resource.
			d = d.mutate();
			if (pressed)
				d.setColorFilter(PRESSED_FILTER);
			else
				d.clearColorFilter();
			v.invalidate();
		}
	}

	private static final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN)
				setPressedLook(v, true);
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				setPressedLook(v, false);
			// Not consumed, so the view's own click handling still runs.
			return false;
		}
	};

	private static final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			setPressedLook(v, hasFocus);
		}
	};

	public static void setButtonFocusChanged(View inView) {
		inView.setOnTouchListener(touchListener);
		inView.setOnFocusChangeListener(focusListener);
	}
}
