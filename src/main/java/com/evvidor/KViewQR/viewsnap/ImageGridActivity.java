/*
 * Shows the files of one folder as a thumbnail grid. onCreate reads the folder from the launching
 * intent, setImagesPath turns its listing into file URLs, and the inner adapter loads each URL
 * into a cell through the image loader. A tap opens that URL in the photo viewer; a long press
 * asks for confirmation, then deletes the file and drops it from the array. That URL array is the
 * state all of these share, so it must be built before the adapter is attached.
 */
package com.evvidor.KViewQR.viewsnap;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evvidor.KViewQR.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class ImageGridActivity extends AbsListViewBaseActivity  {
private ImageAdapter imageAdapter;
private String imagesPath;
public static String BIGIMG = "bigImg";
public static String BIGIMGNUM = "bigImgNum";
String[] imageUrls;
String[] imageTempUrls;
String[] tempImg;
DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_grid);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The launching intent must carry this extra, as getExtras() returns null when it has
		// none; the array is built here, before getCount can read it.
		imagesPath = getIntent().getExtras().getString("images_path");
		setImagesPath(imagesPath);
	
		
		// Placeholder while loading, fallback image on empty URI or failure, memory and disk
		// caching, and RGB_565 bitmaps at 2 bytes a pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ico_logo)
		.showImageForEmptyUri(R.drawable.app_close_01)
		.showImageOnFail(R.drawable.app_close_01)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		 
		imageAdapter =new ImageAdapter();
		
		listView = (GridView) findViewById(R.id.gridview);
		((GridView) listView).setAdapter(imageAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startImagePagerActivity(position);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			
			// Returning true consumes the long press, so the tap handler does not also fire;
			// position is final so the dialog listener can still use it later.
			public boolean onItemLongClick(final AdapterView<?> parent, View view,final int position, long id) 
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Only the positive button acts; the negative one matches no case and the
						// dialog just closes.
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							runOnUiThread(new Runnable()
							{
								@Override
								public void run() 
								{
									imageAdapter.deleteImageAtPosition(position);
								}
							});
							
							break;
						}
					}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ImageGridActivity.this);
		    	builder.setMessage(getResources().getString(R.string.dlgAreYouSureToDeleteThisSnapshot)).
				setPositiveButton(getResources().getString(R.string.dlgDeleteSnapshotYes), dialogClickListener).
				setNegativeButton(getResources().getString(R.string.dlgDeleteSnapshotNo), dialogClickListener).
				show();
		    	return true;
		    }
		 });
	}

	private void startImagePagerActivity(int position) {
		Intent newIntent = new Intent(this, PhotoViewerActivity_Alston.class);
		String fileName = imageUrls[position];
		newIntent.putExtra("filename", fileName);
		startActivity(newIntent);
	}
	
	public final synchronized void setImagesPath(String imagesPath)
	{
		
		File diretory = new File(imagesPath);
		imageTempUrls = diretory.list();
		String aTmp = "";
		int i =0;
		for (i=0; i<imageTempUrls.length; i++)
		{
			aTmp      +=  "file://" + imagesPath + "/" + imageTempUrls[i]+";" ;
		}
		// String.split drops trailing empty strings, so the final ';' adds no empty entry. An empty
		// folder gives no entries.
		imageUrls = aTmp.isEmpty() ? new String[0] : aTmp.split(";");
		// newest files first
		Collections.reverse(Arrays.asList(imageUrls));		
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

	/**
	 * Adapter over the outer imageUrls array; position is the only key, and getItem yields
	 * nothing.
	 */
	public class ImageAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView through its ViewHolder tag; the loader listeners close over that
		 * holder, so progress goes to the bar of the cell being filled.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			if (view == null) 
			{
				view =  getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
				view.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) view.getTag();
			}

			imageLoader.displayImage(imageUrls[position], holder.imageView, options,
				new SimpleImageLoadingListener() 
				{
					@Override
					public void onLoadingStarted(String imageUri, View view){
						holder.progressBar.setProgress(0);
						holder.progressBar.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.GONE);
					}
				},
				new ImageLoadingProgressListener() 
				{
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// Percent of bytes read, e.g. 512 of 2048 gives 25.
						holder.progressBar.setProgress(Math.round(100.0f * current / total));
					}
				});
			return view;
		}
	
		class ViewHolder 
		{
			ImageView imageView;
			ProgressBar progressBar;
		}
		
		/**
		 * Deletes the file, then copies every URL except the one at idx into an array one shorter;
		 * the grid shrinks even if delete() returns false, and the long-press caller does not use
		 * the returned flag.
		 */
		public final boolean deleteImageAtPosition(int idx)
		{
			boolean result = false;
			// strip the "file:" prefix
			File sourceFile = new File(imageUrls[idx].substring(5));
			result =  sourceFile.delete();
			 
			tempImg = new String[imageUrls.length - 1];
			
			for(int i=0; i<tempImg.length; i++)
			{
				// Entries below idx keep their index and those from idx on shift down one: [A,B,C]
				// with idx 1 gives [A,C].
				if(i <= idx)
					if(i!=idx)
						tempImg[i] = imageUrls[i];
					else
						tempImg[i] = imageUrls[i+1];
				else
					tempImg[i] = imageUrls[i+1];
			}
			imageUrls = tempImg;
			notifyDataSetChanged();
			
			return result;
		}
		
	} 
}
