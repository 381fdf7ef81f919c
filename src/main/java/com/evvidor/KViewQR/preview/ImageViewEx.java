/*
 * ImageView that carries one preview slot's ViewSouceData, a dragging flag, an index set by
 * callers and a fixed position read from layout attributes.
 */
package com.evvidor.KViewQR.preview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvidor.KViewQR.R;

public class ImageViewEx extends ImageView{
	
	public LayoutSource.ViewSouceData viewData = new LayoutSource.ViewSouceData();
	public boolean isGragging = false;

	/**
	 * Fixed per view: 1 when built in code, otherwise the first MjpegViewOptions attribute from
	 * XML, also 1 when unset.
	 */
	public final int layoutAbsolutePos;

	Context saved_context;
	
	/**
	 * Stays -1 until setViewIdex is called.
	 */
	private int viewIdex = -1;
		
	public ImageViewEx(Context context) {
	    super(context);
	    layoutAbsolutePos = 1;
	}
	
	public ImageViewEx(Context context, AttributeSet attrs) {
	    super(context, attrs);

	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MjpegViewOptions,0, 0);
	    layoutAbsolutePos = a.getInteger(0,1);
	}
	
	public void setViewIdex(int idx)
	{
		viewIdex = idx;
	}
	
	public int getViewIdex()
	{
		return viewIdex;
	}
	
	public int getASBPos() {
        return layoutAbsolutePos;
    }
	
}
