/*
 * Lists the saved camera devices from the local SQLite database and routes each one to live view,
 * editing, event playback, snapshots, push settings or removal. Each device row becomes a map in
 * the static lvData list, which MyAdapter draws and which reInitLVData rebuilds whenever the
 * database may have changed. New devices come from a manual form, a QR scan or a LAN search. Each
 * of these ends in DeviceEditActivity, and its result is merged back into the list in
 * onActivityResult. Static helpers copy the database file to and from the app's external folder,
 * and they use the paths and helper that onCreate sets.
 */
package com.evvidor.KViewQR.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evvidor.KViewQR.AboutDialog_Alston;
import com.evvidor.KViewQR.DeviceInfo;
import com.evvidor.KViewQR.DevicesDBAdapter;
import com.evvidor.KViewQR.IconContextMenu;
import com.evvidor.KViewQR.NewKViewUtility;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.Utility;
import com.evvidor.KViewQR.WebActivity;
import com.evvidor.KViewQR.playback.PlaybackRemoteActivity;
import com.evvidor.KViewQR.preview.PreviewActivity;
import com.evvidor.KViewQR.viewsnap.ImageGridActivity;
import com.evvidor.jarkview.DeviceControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DeviceSettingActivity extends Activity {
	//For GCM
	//for GCM to register sender id
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String MESSAGE_KEY_ONE = "msg key";
	
	public static final int TODO_ADD = 1001;
	public static final int TODO_EDIT = 1002;

	/**
	 * One DeviceControl is shared through this static field; onCreate calls enter and onDestroy
	 * calls exit on it with this activity.
	 */
	public static DeviceControl mJarKViewDeviceControl = new DeviceControl();

	private MyAdapter lvAdapter;
	private ListView lvDevice;
	/**
	 * Built on the first long click or "more" tap, then cleared and refilled for every row it is
	 * shown for.
	 */
	private IconContextMenu iconContextMenu = null;
	private final int CONTEXT_MENU_ID = 1;

	/**
	 * Ids given to IconContextMenu.addItem and handed back to the menu's onClick switch; only the
	 * items added in initContextMenu can be chosen.
	 */
	private static final int CTX_MENU_ITEM_RECONNECT = 1;
	private static final int CTX_MENU_ITEM_EDIT_CAM = 2;
	private static final int CTX_MENU_ITEM_VIEW_EVENT = 3;
	private static final int CTX_MENU_ITEM_QUICK_VIEW_EVENT = 4;
	private static final int CTX_MENU_ITEM_VIEW_SNAPSHOT = 5;
	private static final int CTX_MENU_ITEM_REMOVE_CAM = 6;
	private static final int CTX_MENU_ITEM_PUSH_EVENT = 7;

	private int REQUEST_CODE_QRSCAN = 1003;
	private int REQUEST_CODE_LANSEARCH = 1004;

	/**
	 * Database id, as text, of the row whose menu was last opened; the menu handlers parse it with
	 * Long.parseLong to edit or delete that row.
	 */
	private String szDeviceItem = "";
	/**
	 * Map key for the shortened address shown in a row; it sits in the adapter's from array in
	 * place of the full "content" address.
	 */
	private String szMasked = "MaskedContent";
	
	//guide for default device
	private  String guideVideoURL = "";
	private View addDeviceView;

	/**
	 * Folder under DCIM (or Pictures when DCIM is missing) that holds the per-device snapshot
	 * folders and the per-device thumbnail files named after the address.
	 */
	public static final String SNAPSHOT_FILE_PATH = "/KViewQR/";
	public static final String OLD_SNAPSHOT_FILE_PATH = "/Snapshot/";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before any other use of the shared DeviceControl; the matching exit call is in
		// onDestroy.
		mJarKViewDeviceControl.enter(DeviceSettingActivity.this);
		Log.i("[KViewQR][DeviceList]","KViewQR Kernel version: "+DeviceControl.VerMajor);
		setContentView(R.layout.activity_device_setting_alston);
		getActionBar().setHomeButtonEnabled(true); // the home button shows About (onOptionsItemSelected)
		try {
			// A failure to create the folder is only logged, and the list is still built.
			PreviewActivity.folderCreate();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			// Full screen is only on when "setting.fullscreen" in "SytSettings" is true; a missing
			// key counts as false.
			final SharedPreferences settings = getSharedPreferences(
					"SytSettings", Context.MODE_PRIVATE);

			boolean isFullScreen = settings.getBoolean(
					"setting.fullscreen", false);

			if (isFullScreen) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			lvDevice = (ListView) findViewById(R.id.listViewDevice);
			mDatabaseHelper = new DevicesDBAdapter(this);
			mDatabaseHelper.open();
			// Replaces the hard-coded default of dbfilepath with the real path, so importDatabase
			// and backupDatabase work on the file the helper opened.
			dbfilepath = getDatabasePath("IOTCamViewer.db").getPath();
			// getExternalFilesDir can return null when external storage is not available; the
			// backup helpers then build their path from "null".
			backupDir = getExternalFilesDir(null);

			// Fills the static lvData before the adapter is made, so the first draw already shows
			// every stored device.
			reInitLVData(mDatabaseHelper, lvData);
			
			//horizontal
			lvAdapter = new MyAdapter(this, // context
					lvData, // data source
					R.layout.lv_item_device2, // item layout // set column
												// name
					new String[] { "image", "title", szMasked, "more", "id" },

					// set ID to correspond to colume
					new int[] { R.id.imageViewDevice, R.id.textViewTitle,
							R.id.textViewContent, R.id.eventLayout,
							R.id.passValue });
			lvDevice.setAdapter(lvAdapter);// set adapter
			lvDevice.setOnItemClickListener(itemClick);
			lvDevice.setOnItemLongClickListener(itemLongClick);
			
			// Any exception in this setup is printed and skipped, so the screen may come up with
			// an empty or unbound list.
			lvAdapter.notifyDataSetChanged();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A tap on a device closes the database before the live view opens: open it again on return.
		mDatabaseHelper.close();
		mDatabaseHelper.open();
		// The rows are read again, as an import on the debug page may have replaced them; a
		// snapshot taken in the live view is the device's picture now.
		reInitLVData(mDatabaseHelper, lvData);
		lvAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
	
		// Closed before the exit call on DeviceControl, in the reverse of the order onCreate set
		// them up.
		mDatabaseHelper.close();
		mJarKViewDeviceControl.exit(DeviceSettingActivity.this);
		Utility.WakeUpOff();
		super.onDestroy();
	}

	// re-read data from local SQLite
	public static List<Map<String, ?>> lvData = new LinkedList<Map<String, ?>>();
	/**
	 * Static so the static importDatabase can close and reopen the same helper that the list reads
	 * from.
	 */
	public static DevicesDBAdapter mDatabaseHelper = null;
	/**
	 * Only a fallback; onCreate overwrites it with getDatabasePath for the same file name.
	 */
	public static String dbfilepath = "data/data/com.evvidor.KViewQR/databases/IOTCamViewer.db";
	// The database copy of export and import is kept in the app's own external folder, which
	// other apps do not read, since it holds the devices' passwords.
	public static File backupDir = null;

	/**
	 * Static so other screens can open a device's snapshots without this activity. The device name
	 * is the address that names its snapshot folder.
	 */
	public static void viewSnapshot(Context c, String devicename) {

		// DCIM is used when it exists, or else Pictures; the same rule is repeated in getView, the
		// menu and changeListviewIMG so that all of them find the same files.
		File fileDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!fileDir.exists()) {
			fileDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		File fileThisApp = new File(fileDir.getPath() + SNAPSHOT_FILE_PATH
				+ devicename);
		// list() returns null when the folder does not exist, so a null result and an empty folder
		// both lead to the toast.
		String[] allFiles2 = fileThisApp.list();
		if (allFiles2 != null && allFiles2.length > 0) {
			String path = fileThisApp.getAbsolutePath() + "/"
					+ allFiles2[allFiles2.length - 1];

			// start ImageGridActivity view snapshot
			Intent intent2 = new Intent(c, ImageGridActivity.class);
			// The device's title; the list is empty in a live view that a push opened.
			for (Map<String, ?> row : lvData)
				if (devicename.equals(row.get("content")))
					intent2.putExtra("snap", (String) row.get("title"));
			// The grid gets the whole folder; the file name chosen above is not passed on.
			intent2.putExtra("images_path", fileThisApp.getAbsolutePath());
			c.startActivity(intent2);

		}

		else {
			String msg = c.getText(R.string.szNoSnapshotFound).toString();
			Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * OnItemClick 跟 OnItemLongClick 這兩個動作，應該要分開來處理，搞混會則 OnItemLongClick
	 * 這個就永遠不會被呼叫，不然就是會被吃掉，不 會有任何反應 itemLongClick 將會啟動對話框，讓使用者做編輯，刪除，或是其他設定
	 * itemClick 是點下了設定裝置，則進入到設定裝置的畫面
	 */

	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		// Any row with a real id opens the icon menu for that row; the -1 id case opens the add
		// page, like the add button does.
		@Override
		public boolean onItemLongClick(AdapterView<?> _adapter, View _view,
				int _position, long _id) {
			if (_id != (-1)) {
				initContextMenu(_view, _position);
				iconContextMenu.createMenu("").show();
			} else {
				// 開啟新增裝置的頁面
				Intent intent = new Intent(DeviceSettingActivity.this,
						DeviceEditActivity.class);
				Bundle b = new Bundle();
				b.putLong("to.edit.id", (-1));
				intent.putExtras(b);
				startActivityForResult(intent, TODO_ADD);
			}
			return (true);
		}
	};

	// short click
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int _pos,
				long _id) {

			// A real row opens the live view at the same list position, with AutoStart set so that
			// it starts playing at once.
			if (_id != (-1)) {
				Intent intentNew = new Intent(DeviceSettingActivity.this,
						PreviewActivity.class);
				intentNew.putExtra("AutoStart", true);
				intentNew.putExtra("OrderToStart", _pos);
				// The database is closed before the live view opens; onRestart opens it again when
				// the user comes back here.
				mDatabaseHelper.close();
				startActivity(intentNew);
			} else {
				// 開啟新增裝置的頁面-from +
				Intent intent = new Intent(DeviceSettingActivity.this,
						DeviceEditActivity.class);
				Bundle b = new Bundle();
				b.putLong("to.edit.id", (-1));
				intent.putExtras(b);
				startActivityForResult(intent, TODO_ADD);
			}
			return;
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof String) {
					String obj = (String) msg.obj;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentResult) {

		/**
		 * 四種可能，一種是編輯，一個是新增 意味著資料庫有變化，必須刷新 還有就是QR code的部分，這也會有一次資料庫新增的 資料可能需要被刷致
		 */

		try {

			// Only RESULT_OK is handled. A null result Intent throws in the next line, and the
			// catch block only prints the error.
			if (resultCode == Activity.RESULT_OK) {
				long id = intentResult.getLongExtra("to.edit.id", (-1));

				// An add appends just the one new row read back by its id, while an edit rebuilds
				// the whole list.
				if (requestCode == TODO_ADD) {
					if (id >= 0) {
						Cursor cur = mDatabaseHelper.getItem(id);

						DeviceInfo info = new DeviceInfo();
						info.setDataFromCursor(cur);
						cur.close();

						// The keys match reInitLVData so rows from either path are drawn and
						// handled alike.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("image", Utility.getChanelIcon(info.ch_numb));
						map.put("title", info.alias);
						map.put("content", info.address);
						// Addresses shorter than 20 characters are shown whole. Alphanumeric ones
						// keep characters 0–4 and 15–20 (or 15–19 when exactly 20 long) with ten
						// stars between; e.g. a 20-character "ABCDE12345FGHIJ67890" shows as
						// "ABCDE**********67890". Other addresses are shown unchanged.
						if (info.address.length() < 20) {
							map.put(szMasked, info.address);
						} else if (info.address.length() > 20) {
							if (info.address.matches("[a-zA-Z0-9]*")) {
								info.address = info.address.substring(0, 5)
										+ "**********"
										+ info.address.substring(15, 21);
								map.put(szMasked, info.address);
							} else {
								map.put(szMasked, info.address);
							}
						} else {
							if (info.address.matches("[a-zA-Z0-9]*")) {
								info.address = info.address.substring(0, 5)
										+ "**********"
										+ info.address.substring(15, 20);
								map.put(szMasked, info.address);
							} else {
								map.put(szMasked, info.address);
							}
						}
						map.put("model", info.model);
						map.put("password", info.password);
						map.put("channels", info.ch_numb);
						map.put("port", info.port);
						map.put("selected", false);
						map.put("id", String.valueOf(id));
						// The full address was put under "content" before the masking changed
						// info.address, so only the shown text is shortened.
						lvData.add(map);

						// 刷新列表
						lvAdapter.notifyDataSetChanged();
					}
				} else if (requestCode == TODO_EDIT) {
					reInitLVData(mDatabaseHelper, lvData);
					lvAdapter.notifyDataSetChanged();
				} else if (REQUEST_CODE_QRSCAN == requestCode) {
					String szQR = null;
					// handle scan result
					// parse real address and

					szQR = intentResult.getStringExtra("SCAN_RESULT");

					// A missing scan result shows the "may not be a QR code" message.
					if (szQR != null) {
						int nLength = szQR.length();
						if (nLength > 20) {
							if (szQR.startsWith("http://")) {
								int nQuestion = szQR.lastIndexOf('?');
								// A URL needs a '?' after its first character; the part after the
								// last '?' is split into key=value pairs on '&' and then on '='.
								if (0 < nQuestion && nQuestion < nLength) {
									String szParameter = null, szUID = "", szModel = "";
									szParameter = szQR.substring(nQuestion + 1);
									String[] nodes = szParameter.split("&");
									if (nodes != null) {
										for (int nParmeterIndex = 0; nParmeterIndex < nodes.length; nParmeterIndex++) {
											String[] content = nodes[nParmeterIndex]
													.split("=");
											// A key with no value is skipped.
											if (content.length < 2)
												continue;
											// Keys "mod" and "id" are matched without regard to
											// case; a key that repeats keeps its last value, and
											// any other key is ignored.
											if (content[0]
													.compareToIgnoreCase("mod") == 0) {
												szModel = content[1];
											} else if (content[0]
													.compareToIgnoreCase("id") == 0) {
												szUID = content[1];
											}
										}
									}

									// When an id was read, a 20-character id is added with model
									// "0:" and any other length with the mod value. E.g.
									// "...?mod=1:X&id=U" with U 21 characters long leads to
									// deviceAddFromScan(U, "1:X"). With no id, a URL that holds
									// "?mod=" opens in WebActivity, and anything else shows the
									// "may not be a QR code" message.
									if (szUID != "") {
										if (szUID.length() == 20) {
											deviceAddFromScan(szUID, "0:");
										} else
											deviceAddFromScan(szUID, szModel);
									}

									else if (szQR.lastIndexOf("?mod=") != -1) {
										// view weblink
										Intent intent = new Intent(this,
												WebActivity.class);
										intent.putExtra("url", szQR);
										startActivity(intent);
									} else {
										NewKViewUtility
												.dlgMessageBox(
														this,
														getResources()
																.getString(
																		R.string.szMayNotQR));
									}
								} else {
									NewKViewUtility.dlgMessageBox(this,
											getResources().getString(
													R.string.szMayNotQR));
								}
							} else {
								// QR code maybe UID
								deviceAddFromScan(szQR, "0:");
							}
						} else {
							deviceAddFromScan(szQR, "0:");
						}
					} else {
						NewKViewUtility.dlgMessageBox(this, getResources()
								.getString(R.string.szMayNotQR));
					}

				} // if (REQUEST_CODE_QRSCAN==requestCode)
				else if (REQUEST_CODE_LANSEARCH == requestCode) {
					String szQR = null;
					// handle scan result
					// parse real address and

					szQR = intentResult.getStringExtra("SCAN_RESULT");
					// The LAN search returns the device's model next to its id, so no default
					// model is used here.
					String szModel = intentResult.getStringExtra("model");

					if (szQR != null) {
						int nLength = szQR.length();
						// Ids shorter than 20 characters are dropped without any message.
						if (nLength >= 20) {

							deviceAddFromScan(szQR, szModel);
						} // if(nLength >= 20 )
					} else {
						NewKViewUtility.dlgMessageBox(this, getResources()
								.getString(R.string.szMayNotQR));
					}

				} // if (REQUEST_CODE_LANSEARCH==requestCode)

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Click handler named by the layout's buttons; view ids it does not know are ignored.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.buttonBack) {
			finish();
		} else if (id == R.id.buttonAdd) {
			// 開啟 DeviceEditActivity
			Intent intent = new Intent(DeviceSettingActivity.this,
					DeviceEditActivity.class);
			Bundle b = new Bundle();
			b.putLong("to.edit.id", (-1));
			intent.putExtras(b);
			startActivityForResult(intent, TODO_ADD);
		} else if (id == R.id.buttonQRAdd) {
			try {
				// Sends the scan request to an outside scanner app through a plain action. When no
				// app takes it, startActivityForResult throws and the catch shows a toast.
				Intent intent = new Intent(
						"com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, REQUEST_CODE_QRSCAN);
			} catch (Exception e) {
				Toast.makeText(this, R.string.szRequireQRScanner,
						Toast.LENGTH_LONG).show();

				// A store page is opened only when handleRequiredApp reports the store app for the
				// given package; otherwise only the toast is shown.
				if (Utility.handleRequiredApp(getPackageManager(),
						"com.android.vending")) {
					Uri uri = Uri
							.parse("market://details?id=com.google.android.apps.unveil");
					Intent iDown = new Intent(Intent.ACTION_VIEW);
					iDown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					iDown.setData(uri);
					startActivity(iDown);
				}
			}

		} else if (id == R.id.buttonLanAdd) {
			// 開啟 SearchLocalDevActivity
			Intent intent = new Intent(DeviceSettingActivity.this,
					SearchLocalDevActivity.class);
			startActivityForResult(intent, REQUEST_CODE_LANSEARCH);
		}
	}

	/**
	 * Rebuilds the list in place, so the adapter and the static users of lvData keep the same list
	 * object. A null cursor leaves the old rows untouched.
	 */
	private void reInitLVData(DevicesDBAdapter _db,
			List<Map<String, ?>> _listData) {
		DeviceInfo info;

		Cursor cur = _db.getAllRecords();
		try {
			if (cur != null) {
				// clean up previous existed data and rebuild
				_listData.clear();

				// moveToFirst on an empty cursor puts it after the last row, so the loop adds
				// nothing and the list ends up empty.
				cur.moveToFirst();

				// One DeviceInfo is reused for every row; each row's values are copied into a new
				// map, so reusing it does not mix the rows.
				info = new DeviceInfo();
				while (!cur.isAfterLast()) {
					// copy data from database
					info.setDataFromCursor(cur);

					Map<String, Object> map = new HashMap<String, Object>();

					map.put("image", Utility.getChanelIcon(info.ch_numb));

					map.put("title", info.alias);
					// Put before the masking below, which changes info.address; "content" keeps
					// the full address used for file names, menus and playback.
					map.put("content", info.address);

					if (info.address.length() < 20) {
						map.put(szMasked, info.address);
					} else if (info.address.length() > 20) {
						if (info.address.matches("[a-zA-Z0-9]*")) {
							info.address = info.address.substring(0, 5)
									+ "**********"
									+ info.address.substring(15, 21);
							map.put(szMasked, info.address);
						} else {
							map.put(szMasked, info.address);
						}
					} else {
						if (info.address.matches("[a-zA-Z0-9]*")) {
							info.address = info.address.substring(0, 5)
									+ "**********"
									+ info.address.substring(15, 20);
							map.put(szMasked, info.address);
						} else {
							map.put(szMasked, info.address);
						}
					}

					// "id" is kept as text because getView writes it into the hidden passValue
					// view, and the menu reads it back from there.
					map.put("selected", false);
					map.put("id", String.valueOf(info.id));
					map.put("model", info.model);
					map.put("password", info.password);
					map.put("channels", info.ch_numb);
					map.put("port", info.port);
					_listData.add(map);
					cur.moveToNext();
				}

				cur.close();
			}
		} catch (Exception ex) {
			// The cursor is also closed when building a row fails; the rows added so far stay in
			// the list.
			cur.close();
			ex.printStackTrace();
		}
		return;
	}

	/**
	 * Draws each row by hand from the static lvData; the from/to mapping given to SimpleAdapter is
	 * not what fills the views.
	 */
	public class MyAdapter extends SimpleAdapter {
		Context context;

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.lv_item_device2, null);

			ImageView devImg = (ImageView) view
					.findViewById(R.id.imageViewDevice);

			TextView chNum = (TextView) view.findViewById(R.id.chNum);
			String szMageName = (String) lvData.get(position).get("content");

			// When a thumbnail file named after the address exists it replaces the channel icon
			// and is stretched to fit. The channel count is then always shown.
			if (changeListviewIMG(szMageName)) {

				File fileDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				if (!fileDir.exists()) {
					fileDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				}

				File fileThisApp = new File(fileDir.getPath()
						+ SNAPSHOT_FILE_PATH
						+ lvData.get(position).get("content")
						+ ".PNG");

				devImg.setImageURI(Uri.fromFile(fileThisApp));
				devImg.setScaleType(ImageView.ScaleType.FIT_XY);

				chNum.setText((String) lvData.get(position).get("channels"));
				chNum.setVisibility(View.VISIBLE);
			} else {
				// Without a thumbnail the channel icon is used, and the channel count is shown
				// only when it is not numeric.
				devImg.setImageResource((Integer) lvData.get(position).get(
						"image"));
				// Number of Channels
				chNum.setText((String) lvData.get(position).get("channels"));

				if (!PreviewActivity.isNumeric(chNum.getText().toString())) {
					chNum.setVisibility(View.VISIBLE);
				} else {
					chNum.setVisibility(View.GONE);
				}
			}
			TextView title = (TextView) view.findViewById(R.id.textViewTitle);
			title.setText((String) lvData.get(position).get("title"));// device
			// name

			TextView tvContent = (TextView) view
					.findViewById(R.id.textViewContent);
			// Same masking rule as reInitLVData, applied here to the full address for display.
			String szContent = (String) lvData.get(position).get("content");
			if (szContent.length() < 20) {
				tvContent.setText(szContent);
			} else if (szContent.length() > 20) {
				if (szContent.matches("[a-zA-Z0-9]*")) {
					szContent = szContent.substring(0, 5) + "**********"
							+ szContent.substring(15, 21);
					tvContent.setText(szContent);
				} else {
					tvContent.setText(szContent);
				}
			} else {
				if (szContent.matches("[a-zA-Z0-9]*")) {
					szContent = szContent.substring(0, 5) + "**********"
							+ szContent.substring(15, 20);
					tvContent.setText(szContent);
				} else {
					tvContent.setText(szContent);
				}
			}
			FrameLayout eventLayout = (FrameLayout) view
					.findViewById(R.id.eventLayout);
			final TextView mTextView = (TextView) view
					.findViewById(R.id.passValue);
			// The hidden view carries the database id so initContextMenu can find it from the row
			// view.
			mTextView.setText((String) lvData.get(position).get("id"));
			
			// The address color follows the model prefix: "9000rx:" or "9000sx:" gives blue, "0:"
			// black and "1:" orange. Other models keep the layout's color.
			if (String.valueOf(lvData.get(position).get("model")).startsWith(
					"9000rx:")
					|| String.valueOf(lvData.get(position).get("model"))
							.startsWith("9000sx:")) {
				tvContent.setTextColor(getResources().getColor(
						R.color.ios_blue));
			} else if (String.valueOf(lvData.get(position).get("model"))
					.startsWith("0:")) {
				tvContent.setTextColor(getResources()
						.getColor(R.color.black));
			} else if (String.valueOf(lvData.get(position).get("model"))
					.startsWith("1:")) {
				tvContent.setTextColor(getResources().getColor(
						R.color.ios_orange));
			}

			// The "more" area opens the same menu as a long click; position is final so the
			// listener keeps the row it was made for.
			eventLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initContextMenu(mTextView, position);
					iconContextMenu.createMenu("").show();
				}
			});
			return view;
		}
	}

	/**
	 * Fills the shared icon menu for one row and sets its click handler. The handler reads the row
	 * map and szDeviceItem, both captured here.
	 */
	private void initContextMenu(View _view, int _pos) {
		// 拿到該 view，再拿該 view 的 child TextView 的 id，然後再去尋找 TextView
		szDeviceItem = (String) (((TextView) _view
				.findViewById(R.id.passValue))).getText();
		// The row is looked up by list position, so the position must match lvData as it is when
		// the menu is shown.
		final Map<String, Object> map = (Map<String, Object>) lvData.get(_pos);
		if (map != null) {
			Resources res = getResources();
			// A one-element array so the inner listeners can read the flag; true means the model
			// supports push notifications.
			final boolean[] flagsMenu = { false };
			String szModel = (String) map.get("model");
			String szChannel = (String) map.get("channels");

			if (szModel != null) {
				// Models are compared in lower case: "p2par" and any "1:" model qualify. For "0:"
				// models the prefix is cut off and the rest must start with ar, el422, el822,
				// el1622, mh410, el427 or el827.
				String szCompare = szModel.toLowerCase();
				// for PPCAM: p2par
				if (szCompare.startsWith("p2par")) {
					flagsMenu[0] = true;

				}
				// for NVR: 1:miniNVR,DVR, or 16Ch
				else if (szCompare.startsWith("1:")) {
					flagsMenu[0] = true;
					// for IPCAM: 0:el
				} else if (szCompare.startsWith("0:")) {
					String szRemovePrefix = szCompare.substring(2);
					if (szRemovePrefix.startsWith("ar")) {
						flagsMenu[0] = true;
						// for EL 4 CH with POE
					} else if (szRemovePrefix.startsWith("el422")) {
						flagsMenu[0] = true;
					} else if (szRemovePrefix.startsWith("el822")) {
						flagsMenu[0] = true;
					} else if (szRemovePrefix.startsWith("el1622")) {
						flagsMenu[0] = true;
					}// for replace mh410
					else if (szRemovePrefix.startsWith("mh410")) {
						flagsMenu[0] = true;
					}

					// avoid such situation: 5AAR, 5ARD
					else if (szRemovePrefix.startsWith("el427")) {
						flagsMenu[0] = true; // for EL 4CH with Two Way Audio

					} else if (szRemovePrefix.startsWith("el827")) {
						flagsMenu[0] = true; // for EL 8CH with Two Way Audio
					}
				}

			}

			if (iconContextMenu == null)
				iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);

			// Items of the last row shown are removed first, since one menu object is shared by
			// all rows.
			iconContextMenu.clearItems();
			iconContextMenu.addItem(res, getText(R.string.ctxEditCamera),
					R.drawable.ic_edit_camera, CTX_MENU_ITEM_EDIT_CAM);

			//avoid crash by letter
			if (PreviewActivity.isNumeric(szChannel)) {
				// Event playback is offered only when the channel count is numeric, since playback
				// uses it as a number.
				iconContextMenu.addItem(res,
						getText(R.string.ctxViewEvent),
						R.drawable.ic_view_event, CTX_MENU_ITEM_VIEW_EVENT);
			}

			iconContextMenu.addItem(res,
					getText(R.string.ctxViewSnapshot),
					R.drawable.ic_album, CTX_MENU_ITEM_VIEW_SNAPSHOT);

			iconContextMenu.addItem(res,
					getText(R.string.ctxRemoveCamera),
					R.drawable.ic_delete_camera, CTX_MENU_ITEM_REMOVE_CAM);

			// for p2p/nvr/el
			if (flagsMenu[0]) { 
				// The push settings item is only added for models that passed the prefix check
				// above.
				iconContextMenu.addItem(res,
					getText(R.string.szPushNotification),
					R.drawable.exclamation2, CTX_MENU_ITEM_PUSH_EVENT);
			}

			// Replaces the previous listener; menu ids not added above fall through to the default
			// case.
			iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
						@Override
						public void onClick(int menuId) {
							Intent intent = new Intent();

							switch (menuId) {
							case CTX_MENU_ITEM_EDIT_CAM:
								long id = Long.parseLong(szDeviceItem);
								intent = new Intent(
										DeviceSettingActivity.this,
										DeviceEditActivity.class);
								intent.putExtra("action",
										DeviceEditActivity.EditButUID);
								intent.putExtra("dbidofdevice", id);

								startActivityForResult(intent, TODO_EDIT);
								break;

							case CTX_MENU_ITEM_VIEW_EVENT:
								// 跑到 PlaybackRemoteActivity
								intent = new Intent(
										DeviceSettingActivity.this,
										PlaybackRemoteActivity.class);
								intent.putExtra("alias",
										(String) map.get("title"));
								intent.putExtra("address",
										(String) map.get("content"));
								// Playback always uses the account "admin" and the stored
								// password.
								intent.putExtra("account", "admin");
								intent.putExtra("password",
										(String) map.get("password"));
								intent.putExtra("channels",
										(String) map.get("channels"));
								intent.putExtra("models",
										(String) map.get("model"));
								intent.putExtra("ports",
										(String) map.get("port"));
								startActivity(intent);

								break;

							case CTX_MENU_ITEM_QUICK_VIEW_EVENT:
								// 跑到 QuickPlaybackRemoteActivity
								DeviceInfo deviceInfo = new DeviceInfo();
								// toString throws when a key is missing; unlike the playback case
								// this needs every one of the values.
								deviceInfo.model = map.get("model").toString();
								deviceInfo.address = map.get("content")
										.toString();
								deviceInfo.account = "admin";
								deviceInfo.password = map.get("password")
										.toString();
								deviceInfo.port = map.get("port").toString();
								deviceInfo.ch_numb = map.get("channels")
										.toString();
								Utility.showQuickPlayback(
										DeviceSettingActivity.this, deviceInfo);
								break;
							case CTX_MENU_ITEM_REMOVE_CAM:
								new AlertDialog.Builder(
										DeviceSettingActivity.this)
										.setTitle(
												getResources()
														.getString(
																R.string.szDeviceSetting))
										.setMessage(
												getResources()
														.getString(
																R.string.szDelDevice))
										.setCancelable(false)
										.setPositiveButton(
												getResources().getString(
														R.string.szOK),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// For push-capable devices the address is added once
														// to the newline-separated "pushEventUidList",
														// matched without regard to case. "<address>.on" is
														// set to false and "<address>update" to true, so
														// push for the removed device is turned off.
														if (flagsMenu[0]) {
															String mUID = (String) map
																	.get("content");

															SharedPreferences mSharedPreference = NewKViewUtility
																	.getSharedPreferencesFilePushEvent(DeviceSettingActivity.this);
															String uids = mSharedPreference
																	.getString(
																			"pushEventUidList",
																			"");

															SharedPreferences.Editor editor = mSharedPreference.edit();

															boolean isExist = false;
															// An empty list is not split, so a first entry is
															// written with no leading newline.
															if (!uids.isEmpty()) {
																String[] uid = uids
																		.split("\n");
																if (uid != null) {
																	for (int nIndex = 0; nIndex < uid.length; nIndex++) {
																		if (uid[nIndex] != null) {
																			if (uid[nIndex]
																					.compareToIgnoreCase(mUID) == 0) {
																				isExist = true;
																				break;
																			}
																		}
																	}
																}
															}

															if (!isExist) {
																if (!uids.isEmpty()) {
																	uids += "\n";
																}
																uids += mUID;
																editor.putString(
																		"pushEventUidList",
																		uids);
															}
															editor.putBoolean(
																	mUID
																			+ ".on",
																	false);
															editor.putBoolean(
																	mUID
																			+ "update",
																	true);
															editor.apply();
														}

														// delete from sqlite
														long id = Long
																.parseLong(szDeviceItem);
														// The row is removed by its database id and then the
														// list is rebuilt from the database, not spliced, so
														// list positions match the database again.
														mDatabaseHelper
																.deleteItem(id);
														// remove
														reInitLVData(
																mDatabaseHelper,
																lvData);
														lvAdapter
																.notifyDataSetChanged();
													}
												})
										.setNegativeButton(
												getResources()
														.getString(
																R.string.szCancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// nothing
													}
												}).show();
								break;
							case CTX_MENU_ITEM_PUSH_EVENT: {
								// The flag is checked again, so this case acts only for rows that
								// were offered the push item.
								if (flagsMenu[0]) {
									Intent intentNew = new Intent(
											DeviceSettingActivity.this,
											PushNotificationSetting.class);

									String szUid = (String) map
											.get("content");

									intentNew.putExtra("uid", szUid);
									intentNew.putExtra("title",
											(String) map.get("title"));
									
									// The masked id follows the same rule as the list, without the
									// alphanumeric check. E.g. for a 21-character id, characters
									// 0–4 and 15–20 are kept around ten stars.
									if (szUid.length() < 20) {
										intentNew.putExtra("maskedUid",
												szUid);
									} else if (szUid.length() > 20) {
										intentNew.putExtra("maskedUid", szUid
												.substring(0, 5)
												+ "**********"
												+ szUid.substring(15, 21));

									} else {
										intentNew.putExtra("maskedUid", szUid
												.substring(0, 5)
												+ "**********"
												+ szUid.substring(15, 20));
									}

									startActivity(intentNew);
								}
							}
								break;
							case CTX_MENU_ITEM_VIEW_SNAPSHOT:
								// view snapshot

								File fileDir = Environment
										.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
								if (!fileDir.exists()) {
									fileDir = Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
								}

								// The same snapshot folder as viewSnapshot, but the title is read
								// straight from this row.
								File fileThisApp = new File(fileDir.getPath()
										+ SNAPSHOT_FILE_PATH
										+ lvData.get(_pos).get("content"));
								String[] allFiles2 = fileThisApp.list();
								if (allFiles2 != null && allFiles2.length > 0) {
									String path = fileThisApp.getAbsolutePath()
											+ "/"
											+ allFiles2[allFiles2.length - 1];

									// start ImageGridActivity view snapshot
									Intent intent2 = new Intent(
											DeviceSettingActivity.this,
											ImageGridActivity.class);
									intent2.putExtra(
											"snap",
											(String) lvData.get(_pos).get(
													"title"));
									intent2.putExtra("images_path",
											fileThisApp.getAbsolutePath());
									startActivity(intent2);

								}

								else {
									String msg = getText(
											R.string.szNoSnapshotFound)
											.toString();
									Toast.makeText(
											DeviceSettingActivity.this, msg,
											Toast.LENGTH_SHORT).show();

								}
								break;
							default:
								break;
							}
						}
					});
		}
	}

	// MenuBar operations
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // Set Setting menuItem
		// The menu comes from the activity_logo resource; its items are handled in
		// onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.activity_logo, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // Set Setting Event
		// true marks the item as handled; only ids not listed here are passed to the super class.
		boolean bRet = true;
		String versionName = "";

		switch (item.getItemId()) {
		// The home button and the "about" item both show the About dialog.
		case android.R.id.home: // show About dialog
			showAbout();
			break;
		case R.id.menu_settings:
			Intent intent = new Intent(DeviceSettingActivity.this,
					DeviceEditActivity.class);
			Bundle b = new Bundle();
			b.putLong("to.edit.id", (-1));
			intent.putExtras(b);
			startActivityForResult(intent, TODO_ADD);
			break;
		case R.id.menu_about_app:
			// A package that cannot be found only leaves the version name empty.
			try {
				versionName = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			AboutDialog_Alston dlg = new AboutDialog_Alston(this, getText(
					R.string.dialog_AboutMe).toString(), versionName);
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();

			break;
		case R.id.menu_close_app:
			// Closing goes through the normal back handling, so this activity finishes as it would
			// on Back.
			onBackPressed();
			break;
		default:
			bRet = super.onOptionsItemSelected(item);

		}

		return bRet;
	}

	// About menu
	public void showAbout() {
		// Same dialog as the "about" menu item; the version name is empty if the package lookup
		// fails.
		String versionName = "";

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		AboutDialog_Alston dlg = new AboutDialog_Alston(this, getText(
				R.string.dialog_AboutMe).toString(), versionName);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	// checks whether a thumbnail image exists for the device
	private boolean changeListviewIMG(String devicename) {
		// Uses the same DCIM-or-Pictures rule as the other snapshot paths.
		File fileDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!fileDir.exists()) {
			fileDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		// The thumbnail name is the address plus ".PNG", with the extension in upper case.
		File fileThisApp = new File(fileDir.getPath() + SNAPSHOT_FILE_PATH
				+ devicename + ".PNG");

		return fileThisApp.exists();
	}

	void deviceAddFromScan(String uid, String model) {
		// A null or empty id only shows the "may not be a QR code" message and adds nothing.
		if (uid == null) {
			NewKViewUtility.dlgMessageBox(this, getResources().getString(
					R.string.szMayNotQR));
		} else if (uid.isEmpty()) {
			NewKViewUtility.dlgMessageBox(this, getResources().getString(
					R.string.szMayNotQR));
		} else {
			// Uses its own adapter so the shared helper is not disturbed; it is closed at the end
			// of this branch.
			DevicesDBAdapter deviceDBAdapter = new DevicesDBAdapter(this);
			deviceDBAdapter.open();

			// if same address exist at all even different table
			if (deviceDBAdapter.isExistAddress(uid) == true) {
				// not to add if existed the same SN in database
				String szExist = getResources().getString(
						R.string.szExistedDevice);
				// An address already stored shows that address with the "already exists" text, and
				// no editor is opened.
				NewKViewUtility.dlgMessageBox(this, uid + "\n" + szExist);
			}
			// 9000SX UID overlapping!!!
			else if ((uid.length() == 21)
					&& (DeviceEditActivity.checkDeviceExist(uid.substring(0, 20)) > 0)) {
				// UID without channel number in DB
				// not to add if existed the same SN in database
				String szExist = getResources().getString(
						R.string.szExistedDevice);
				// A 21-character id whose first 20 characters already name a stored device also
				// counts as a duplicate. E.g. a 20-character id with one extra character added is
				// refused when the 20-character id is already saved.
				NewKViewUtility.dlgMessageBox(this, uid + "\n" + szExist);
			} else {
				Intent intentNew = new Intent(this, DeviceEditActivity.class);
				// action/uid for DeviceEditActivity
				intentNew.putExtra("action",
						DeviceEditActivity.NewButUID);
				intentNew.putExtra("uid", uid);
				intentNew.putExtra("model", model);
				startActivityForResult(intentNew, TODO_ADD);
			}
			// must be closed before other Activity do open action <Warning
			// then exit>
			deviceDBAdapter.close();
		}
	}

	/**
	 * Copies the backup file over the live database and returns true, or returns false when there
	 * is no backup. It needs onCreate to have set backupDir, dbfilepath and mDatabaseHelper.
	 */
	public static boolean importDatabase() throws IOException {

		File newDb = new File(backupDir
				+ "/IOTCamViewer.db");
		File oldDb = new File(dbfilepath);
		boolean bRet = false;

		if (newDb.exists()) {
			// The helper is closed before the file is overwritten and opened again after it, so
			// later reads use the copied file.
			mDatabaseHelper.close();

			// The list is not rebuilt here; onRestart reads the rows again when this screen comes
			// back.
			DeviceSettingActivity.copyFile(new FileInputStream(newDb),
					new FileOutputStream(oldDb));
			// Access the copied database so SQLiteHelper will cache it and
			// mark
			// it as created.
			mDatabaseHelper.open();
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Copies the whole source file with one transferTo starting at offset 0.
	 */
	public static void copyFile(FileInputStream fromFile, FileOutputStream toFile)
			throws IOException {

		FileChannel fromChannel = null;

		FileChannel toChannel = null;

		try {

			fromChannel = fromFile.getChannel();

			toChannel = toFile.getChannel();

			fromChannel.transferTo(0, fromChannel.size(), toChannel);

		} finally {

			// The nested finally closes the target channel even if closing the source channel
			// throws.
			try {

				if (fromChannel != null) {

					fromChannel.close();

				}
			} finally {

				if (toChannel != null) {

					toChannel.close();

				}

			}

		}
	}

	/**
	 * Writes a copy of the live database file to backupDir, replacing any older copy there.
	 */
	public static void backupDatabase() throws IOException {
		// Open your local db as the input stream
		File dbFile = new File(dbfilepath);
		FileInputStream fis = new FileInputStream(dbFile);

		String outFileName = backupDir
				+ "/IOTCamViewer.db";

		// Open the empty db as the output stream
		OutputStream output = new FileOutputStream(outFileName);

		// Transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the file, which ends the loop; each pass writes only the
		// bytes just read.
		while ((length = fis.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}

		// Close the streams
		output.flush();
		output.close();
		fis.close();

	}
	
	// make a Notification for testing if receive the notification correctly
	public void showNotif() throws InterruptedException {		  
					  		// Blocks the calling thread for 2.5 seconds before the notification is
					  		// built.
					  		Thread.sleep(2500);   
			
				
					// notification icon
					   int icon = R.drawable.ico_logo;
					   long when = System.currentTimeMillis();
					   
					   String uid = "UIDPLACEHOLDER0000001";					   
					   // Masked like a 20-character address: characters 0–4 and 15–19 around ten
					   // stars.
					   String testUID = uid.substring(0, 5) + "**********"+ uid.substring(15, 20);
					   
					   String ch="1";
					   String when_time="MD";
					   String message=testUID;
					   message += ("\n");
					   message += "TEST";
					   message = message+"\nch "+ch;
					   message += ("\n");
					   message += when_time;
					   String title = getString(R.string.app_name);
					   NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					   
			           Notification.Builder builder = new Notification.Builder(this);
			           Intent intentt = new Intent(this, PreviewActivity.class);
					   intentt.putExtra("isFromGCM",true);
					   intentt.putExtra("uidFromGCM",uid);
					   intentt.putExtra("chFromGCM",ch);
					   intentt.putExtra("whenFromGCM",when_time);
					   // CLEAR_TOP with SINGLE_TOP reuses a running PreviewActivity instead of
					   // stacking a new one on top of it.
					   intentt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
					   
					   // Request code 0 and no flags, so each call asks for the same PendingIntent
					   // for PreviewActivity.
					   PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentt, 0);
					   builder.setSmallIcon(icon)
			           .setContentTitle(title)
			           .setTicker(message)
			           .setContentText(message)
			           .setLights(Color.BLUE, 500, 500)
			           .setVibrate(new long[] {100, 400, 500, 400})
			           .setContentIntent(pendingIntent)
			           .setAutoCancel(false);
			           Notification notification = builder.getNotification();
			           // The icon's resource id is used as the notification id, so each new call
			           // replaces the one shown before.
			           notificationManager.notify(icon, notification);
	}
	/* add for Network */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);								
		// A null result means there is no active network, and the method returns false.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();				
		// test for connection
		if (	   networkInfo != null
						&& networkInfo .isConnected() ) 
		{
			 return true;							  
		}else{
			
			return false;
		}				
	}

}
