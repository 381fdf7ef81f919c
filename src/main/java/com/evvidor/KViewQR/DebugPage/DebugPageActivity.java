/*
 * Shows a debug list with two on/off settings and two database actions, and carries out the action
 * of whichever row is tapped. onCreate reads each setting from its own private preferences file,
 * whose key has the same name as the file, and builds the items list that the EntryAdapter
 * displays. onListItemClick skips section headings and dispatches on the row's click_numb. Numbers
 * 0 and 3 flip a setting, commit it, replace the row with one that shows the new value and refresh
 * the adapter. Numbers 1 and 2 export or import the database through DeviceSettingActivity and
 * report the result with a toast. The boolean fields mirror the stored values, so each tap knows
 * which way to flip.
 */
package com.evvidor.KViewQR.DebugPage;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.device.DeviceSettingActivity;

import java.io.IOException;
import java.util.ArrayList;

	public class DebugPageActivity extends ListActivity {

		EntryAdapter adapter;

		/**
		 * Backs the adapter, so the positions here are the positions onListItemClick receives,
		 * with section headings counted as rows.
		 */
		ArrayList<Item> items = new ArrayList<>();

		/**
		 * Reassigned to whichever preferences file was opened last, so it points at one of the two
		 * files at a time.
		 */
		SharedPreferences settings;

		boolean closeDevListShowPic, showDebugInfo;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			setTheme(R.style.AppTheme);
	        getActionBar().hide();
			settings = getSharedPreferences("closeDeviceListPic", Context.MODE_PRIVATE);
			// A value that was never stored reads as false and is shown as "False".
			closeDevListShowPic = settings.getBoolean("closeDeviceListPic", false);
			settings = getSharedPreferences("showDebugInfo", Context.MODE_PRIVATE);
			showDebugInfo = settings.getBoolean("showDebugInfo", false);

			items.add(new SectionItem("UI"));
			if (closeDevListShowPic){
				items.add(new DebugItem("Close device list snapshot", "True", 0));
			}else {
				items.add(new DebugItem("Close device list snapshot", "False", 0));
			}
			if (showDebugInfo){
				items.add(new DebugItem("Show log", "True", 3));
			}else {
				items.add(new DebugItem("Show log", "False", 3));
			}
			items.add(new SectionItem("Database"));
			items.add(new DebugItem("Export database", "", 1));
			items.add(new DebugItem("Import database", "", 2));

			adapter = new EntryAdapter(this, items);
			setListAdapter(adapter);
	    }

		@Override
		protected void onListItemClick(ListView l, View v, int position, long id)
		{
			// Only non-section rows are cast, and every other row this class adds or sets is a
			// DebugItem.
			if(items.get(position).isSection() == false){
				DebugItem nowItem = (DebugItem) items.get(position);
				switch (nowItem.click_numb){
					case 0:
						settings = getSharedPreferences("closeDeviceListPic", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						if (closeDevListShowPic){
							editor.putBoolean("closeDeviceListPic", false);
							editor.commit();
							// The replacement row keeps click number 0, so the next tap toggles
							// the setting again.
							items.set(position, new DebugItem("Close device list snapshot", "False", 0));
							closeDevListShowPic = false;
						}else {
							editor.putBoolean("closeDeviceListPic", true);
							editor.commit();
							items.set(position, new DebugItem("Close device list snapshot", "True", 0));
							closeDevListShowPic = true;
						}
						adapter.notifyDataSetChanged();
						break;
					case 1:
						try {
							DeviceSettingActivity.backupDatabase();
							Toast.makeText(DebugPageActivity.this, "Export DB success.", Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							// A failed export only prints the stack trace, and no toast is shown.
							e.printStackTrace();
						}

						break;
					case 2:
						try {
							if (DeviceSettingActivity.importDatabase())
								Toast.makeText(DebugPageActivity.this, "Import DB success.", Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(DebugPageActivity.this, "Import DB failed.", Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 3:
						settings = getSharedPreferences("showDebugInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor1 = settings.edit();
						if (showDebugInfo){
							editor1.putBoolean("showDebugInfo", false);
							editor1.commit();
							items.set(position, new DebugItem("Show log", "False", 3));
							showDebugInfo = false;
						}else {
							editor1.putBoolean("showDebugInfo", true);
							editor1.commit();
							items.set(position, new DebugItem("Show log", "True", 3));
							showDebugInfo = true;
						}
						adapter.notifyDataSetChanged();
						break;
				}
			}

			super.onListItemClick(l, v, position, id);
		}
	}
