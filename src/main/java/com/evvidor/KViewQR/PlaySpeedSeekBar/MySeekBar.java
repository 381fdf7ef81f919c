package com.evvidor.KViewQR.PlaySpeedSeekBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The playback seek bar. It gives its thumb, whose bounds say where the thumb is drawn, so that a
 * hint can follow it.
 */
public class MySeekBar extends SeekBar {

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Drawable getSeekBarThumb() {
		return getThumb();
	}
}
