/*
 * Shows one image file full-screen on a black background: it takes the "filename" URL from the
 * intent, decodes the file into a bitmap and makes a new ImageView the whole content view; the up
 * arrow acts as Back.
 */
package com.evvidor.KViewQR.viewsnap;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.evvidor.KViewQR.R;

public class PhotoViewerActivity_Alston extends Activity {
	private String mFileName;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.gc();
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Intent i = getIntent();
		
		mFileName = i.getExtras().getString("filename");
		
		ImageView iv = new ImageView(getApplicationContext());
		
		// strip the "file:/" prefix
		Bitmap bm = BitmapFactory.decodeFile(mFileName.substring(6));
		
		
		// decodeFile returns null when the file is missing or can't be decoded, which leaves an
		// empty black view.
		iv.setImageBitmap(bm);
		
		iv.setBackgroundColor(getResources().getColor(R.color.black));
		
		setContentView(iv);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
