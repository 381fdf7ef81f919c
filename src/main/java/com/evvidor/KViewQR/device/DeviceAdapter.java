/*
 * Binds a caller-owned list of device maps to list rows. Each row shows an image, a title, and a
 * content string that is partly masked when it is a long alphanumeric id. It also shows either a
 * selection checkbox or a delete icon, depending on the edit flag. The adapter keeps a reference
 * to the list rather than a copy and reads it on every call, so changes appear once the caller
 * notifies the view. getAddress, getPassword and getMaskedUid read the same maps by row position.
 */
package com.evvidor.KViewQR.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvidor.KViewQR.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceAdapter extends BaseAdapter{

	/**
	 * When true, rows show the delete icon instead of the checkbox; the change only affects rows
	 * drawn after setEditable is called.
	 */
	private Boolean enableEdit = false;
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	Context context;
	ArrayList<HashMap<String, Object>> listData;
	public static final String ITEM_KEY_TITLE = "title";
	public static final String ITEM_KEY_CONTENT = "content";
	public static final String ITEM_KEY_ID = "id";
	public static final String ITEM_KEY_IMAGE = "image";
	public static final String ITEM_KEY_SELECTED = "selected";
	public static final String ITEM_KEY_PASSWORD = "password";
	public static final String ITEM_KEY_PORT = "port";
	public static final String ITEM_KEY_MODEL = "model";
	public static final String ITEM_KEY_CHANNELS = "channels";
	/**
	 * 
	 * @param context
	 * Context
	 * @param listData
	 * HashMap<String, Object><br>
	 * 	ITEM_KEY_IMAGE, Integer    resource image id<br>
	 * 	ITEM_KEY_TITLE, String    title<br>
	 * 	ITEM_KEY_CONTENT, String    content<br>
	 * 	ITEM_KEY_ID, String    id used as the view tag<br>
	 * 	ITEM_KEY_SELECTED, Boolean
	 */
	public DeviceAdapter(Context context, ArrayList<HashMap<String, Object>> listData)
	{
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String szContent = "";
		View view = LayoutInflater.from(context).inflate(R.layout.lv_item_device, null);
		
		ImageView image = (ImageView)view.findViewById(R.id.imageViewDevice);
		image.setImageResource((Integer)listData.get(position).get(ITEM_KEY_IMAGE));
		TextView title = (TextView)view.findViewById(R.id.textViewTitle);
		title.setText((String)listData.get(position).get(ITEM_KEY_TITLE));
		TextView content = (TextView)view.findViewById(R.id.textViewContent);
		szContent = (String)listData.get(position).get(ITEM_KEY_CONTENT);
		
		// Alphanumeric ids of 20+ characters are shown partly masked
		if(szContent.length()< 20)
		{
			content.setText(szContent);
		}else if(szContent.length() > 20) 
		{
			if (szContent.matches("[a-zA-Z0-9]*"))
			{
				// Over 20 characters: keeps the first five characters, ten stars, then the
				// characters from index 15 up to index 21.
				content.setText(szContent.substring(0,5) + "**********" +szContent.substring(15,21));
			}else{
				content.setText(szContent);
			}
		}else if(szContent.length() == 20)
		{
			if (szContent.matches("[a-zA-Z0-9]*"))
			{
				// Exactly 20 characters, e.g. ABCDE12345FGHIJ67890, becomes ABCDE**********67890;
				// any non-alphanumeric character leaves the text shown as is.
				content.setText(szContent.substring(0,5) + "**********" +szContent.substring(15,20));
			}else{
				content.setText(szContent);
			}
		}
		
		final CheckBox check = (CheckBox)view.findViewById(R.id.checkBoxEvent);
		// A focusable checkbox would take focus from the row and keep the ListView's item clicks
		// from firing.
		check.setFocusable(false);
		ImageView btnDel = (ImageView)view.findViewById(R.id.buttonDel);
		
		if(enableEdit){
			btnDel.setVisibility(View.VISIBLE);
	    	check.setVisibility(View.GONE);
		}else{
			// Outside edit mode, every item needs a Boolean under ITEM_KEY_SELECTED, because it is
			// unboxed for setChecked.
			Boolean sel = (Boolean)listData.get(position).get(ITEM_KEY_SELECTED);
			check.setChecked(sel);
			check.setVisibility(View.VISIBLE);
	    	btnDel.setVisibility(View.GONE);
		}		
		// The id string becomes the row's tag, so click handlers can identify the device from the
		// view alone.
		view.setTag((String)listData.get(position).get(ITEM_KEY_ID));
		
		return view;
	}

	public void setEditable(Boolean editable){
		enableEdit = editable;
	}
	
	public Boolean getEditable(){
		return enableEdit;
	}
	
	public String getAddress(int position)
	{
		// The content field doubles as the device address and is returned unmasked.
		return (String)listData.get(position).get(ITEM_KEY_CONTENT);
	}
	
	public String getPassword(int position)
	{
		return (String)listData.get(position).get(ITEM_KEY_PASSWORD);
	}
	
	public String getMaskedUid(int position)
	{
		String szContent = "";
		szContent = (String)listData.get(position).get(ITEM_KEY_CONTENT);
		// Unlike getView, this masks any string of 20 or more characters, alphanumeric or not, and
		// keeps characters 15 to 19 after the stars.
		if(szContent.length() >= 20){
			szContent = szContent.substring(0,5) + "**********" +szContent.substring(15,20);
		}
		return szContent;
	}
	
	
				
}
