package com.evvidor.KViewQR.preview;

import android.view.View;

import java.util.TimerTask;

/**
 * Hides its view when run; call setParent before scheduling.
 */
public class ShowBntTimerTask extends TimerTask {

	private View view = null;
	
	public ShowBntTimerTask(){
		super();
	}
	
	/**
	 * A Timer runs this on its own thread: the view is changed on its UI thread.
	 */
	@Override
	public void run() {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
			}
		});
	}
	
	public void setParent(View _view){
		view = _view;
	}
}
