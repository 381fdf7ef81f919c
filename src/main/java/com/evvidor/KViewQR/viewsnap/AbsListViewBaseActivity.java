package com.evvidor.KViewQR.viewsnap;

import android.os.Bundle;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the screens that show images in a list or grid: the subclass sets listView to that
 * view. The shared image loader is set up here the first time, before the subclass displays any
 * image.
 */
public abstract class AbsListViewBaseActivity extends BaseActivity {

	protected AbsListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}
}
