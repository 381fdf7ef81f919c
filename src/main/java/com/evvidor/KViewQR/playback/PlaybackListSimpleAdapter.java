/*
 * Shows recording list rows: each map in data supplies a type label and a time, which getView
 * writes into the two standard text views of the given row layout. The label is compared with two
 * localized resource strings, so normal recordings show in bold dark yellow, motion recordings in
 * bold red, and any other label keeps the layout's own styling.
 */
package com.evvidor.KViewQR.playback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvidor.KViewQR.R;

import java.util.ArrayList;
import java.util.Map;

public class PlaybackListSimpleAdapter extends SimpleAdapter{

	/**
	 * Keys every row map must hold; getView calls toString on both values, so a missing one
	 * throws.
	 */
	public final static String FieldDescType = "displayType";
    public final static String FieldDescTime = "displayTime";

    Context context;
    ArrayList<Map<String,?>> data;
    int resource;
    
	public PlaybackListSimpleAdapter(Context context, ArrayList<Map<String, ?>> data,
			int resource, String[] from, int[] to){
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.resource = resource;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
    {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// A new row is inflated for every position, so colors set for one row never carry over to
		// another.
		View view = mInflater.inflate(resource,null);

		TextView textTitle = (TextView)view.findViewById(android.R.id.text1);
		textTitle.setText(this.data.get(position).get(FieldDescType).toString());

		if (this.data.get(position).get(FieldDescType).toString().equals(context.getResources().getString(R.string.szNormalRecord))) {
			textTitle.setTextColor(context.getResources().getColor(R.color.dark_yellow));
			textTitle.setTypeface(Typeface.DEFAULT_BOLD);
		} else if (this.data.get(position).get(FieldDescType).toString().equals(context.getResources().getString(R.string.szMotion))) {
			textTitle.setTextColor(Color.RED);
			textTitle.setTypeface(Typeface.DEFAULT_BOLD);
		}

		TextView textTime = (TextView)view.findViewById(android.R.id.text2);
		textTime.setText(this.data.get(position).get(FieldDescTime).toString());

		return view;
    }
	
}
