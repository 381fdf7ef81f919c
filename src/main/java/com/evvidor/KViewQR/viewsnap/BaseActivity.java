/*
 * Base activity giving each subclass a field holding the shared ImageLoader singleton.
 */
package com.evvidor.KViewQR.viewsnap;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
}
