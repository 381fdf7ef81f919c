/*
 * Setting GONE rather than INVISIBLE also frees the view's layout space; the view must be non-null
 * when run.
 */
package com.evvidor.KViewQR.preview;

import android.view.View;

/**
 * Hides the given view when run.
 */
class GoneViewTask implements Runnable {
	
	public static final int SHOW_TIME = 3000;
		
		public  View view;
		
		GoneViewTask(View _view)
		{
			view = _view;
		}

		@Override
		public void run() {
			view.setVisibility(View.GONE);
		}
}
