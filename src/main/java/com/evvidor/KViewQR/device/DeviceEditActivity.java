/*
 * Adds a new device record or edits an existing one, gathering its address, model prefix, port,
 * user, password, title and channel count from a form and from a chain of step-by-step input
 * dialogs. The address can be typed, scanned by an external QR scanner app, returned by
 * SearchLocalDevActivity, or decoded from a gallery picture with ZXing. Each route fills the
 * address field and sets mModelDetected, which mTextWacther also rewrites whenever that field
 * changes, so the last writer before Save decides the stored model. The Save handler in onClick
 * validates the form, writes through DevicesDBAdapter (opened in onCreate, closed in onDestroy),
 * registers new addresses in the push-event preferences and returns the row id to the caller.
 */
package com.evvidor.KViewQR.device;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evvidor.KViewQR.DeviceInfo;
import com.evvidor.KViewQR.DevicesDBAdapter;
import com.evvidor.KViewQR.NewKViewUtility;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.Utility;
import com.evvidor.KViewQR.WebActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Form screen whose mode (mMode) is fixed in onCreate from the caller's extras; infoDevice
 * accumulates the values that the Save branch of onClick finally stores.
 */
public class DeviceEditActivity extends Activity {

	/**
	 * Row id of the edited or just inserted record; stays -1 for new entries until InsertItem
	 * returns, and is sent back as the "to.edit.id" result extra.
	 */
	private long databaseId = -1L;
	 String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
	 String webRegex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
	 String webRegex2 ="\\b[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
	 /**
	  * Used with matches(), so the whole text must be letters, digits or asterisks; this lets a
	  * masked ID such as "ABCDE**********FGHIJ1" still yield a "qr." alias.
	  */
	 String regexAlias = "^[a-zA-Z0-9\\*]+";
	 public static final int TODO_ADD = 1001;
	 //MainActivity Model Definision
	public static final String PrefixTryMedia = "9000:";
	public static final String PrefixSxMedia = "9000sx:";
	public static final String PrefixRxMedia = "9000rx:";
	/**
	 * The tunnel prefixes pair with the character at index 20 of a 21-character ID: '1' selects
	 * tunnel Rx and '2' tunnel Sx, as mTextWacther and the scan handling map them.
	 */
	public static final String PrefixTxTunnelRxMedia = "1:";
	public static final String PrefixTxTunnelSxMedia = "2:";
	/**
	 * Prefix for plain 20-character IDs, which need only a password.
	 */
	public static final String PrefixTxAVIO = "0:";
	// p2p is only our P2P device, TunnelRxMedia is only our Tunnel Rx, and TunnelSxMedia is only our Tunnel Sx device, mModelDetected is final Model send to database.
	public static final String p2p = PrefixTxAVIO;
	public static final String TunnelRxMedia=PrefixTxTunnelRxMedia;
	public static final String TunnelSxMedia=PrefixTxTunnelSxMedia;
	private int status=TODO_ADD;
	 /**
	  * Values of the KeyAction extra: blank new entry, new entry prefilled from KeyUid, KeyModel
	  * and KeyChannels, and edit of the row named by KeyDbIdOfDevice. A missing extra falls back
	  * to NewAdd.
	  */
	 public static int NewAdd = 1;
	 public static int NewButUID = 2;
	 public static int EditButUID = 3;

	 public static final String KeyDbIdOfDevice = "dbidofdevice";
	 public static final String KeyAction = "action";
	 public static final String KeyUid = "uid";
	 public static final String KeyModel = "model";
	 public static final String KeyChannels = "channels";
	 /**
	  * Request codes that let onActivityResult tell the external scanner from
	  * SearchLocalDevActivity; both replies carry the ID under "SCAN_RESULT".
	  */
	 private final int REQUEST_CODE_QRSCAN = 112;
	 private final int REQUEST_CODE_LANSEARCH = 113;
	 int mMode = NewAdd;
	 
	 /**
	  * MediaStore images collection, queried for the picture picker and used as the base of each
	  * picked image's URI.
	  */
	 final Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	 /**
	  * Created on first use and then reused; showPicPopWindow swaps its content on each call, and
	  * onTouchEvent or a picked item dismisses it.
	  */
	 private PopupWindow popupPicWindow = null;
	 private View popupWindowContentView;
	 private CacheAdapter mCacheAdapter = null;
	 private GridView myGridView;
	 private DevicesDBAdapter mDatabaseHelper = null;
	 /**
	  * Used by mTextWacther to strip every space before classifying the address.
	  */
	 private final String szSpace=" ";
	 private final String szEmpty="";
	 private ActionBar actbar;
	 public  String modelString;
	 private String szEvvidorLiveDemo;
	 /**
	  * Record being built or edited; onCreate fills it from extras or the database row, and the
	  * dialogs and Save handler fill it from the form.
	  */
	 private DeviceInfo infoDevice = null;
	 /**
	  * Layout of the most recent input dialog; showEditBox replaces it on every step, and both
	  * text watchers write title and hint updates into whatever it holds at that moment.
	  */
	 View alertLayout;
	 /**
	  * Model prefix chosen so far; when still null at save, the address itself is stored as the
	  * model.
	  */
	 private String mModelDetected;
	 /**
	  * Last classification from mTextWacther (-1 empty, -2 unknown vendor digit, 0, 1, 2 or 9000).
	  * mModelDetected is reset only when a keystroke changes the class, so a model set elsewhere
	  * survives edits that keep it.
	  */
	 int mProtocolDetected = -1;
	 /**
	  * Step of the dialog now open. It is compared with == against the step fields below, which
	  * holds because showEditBox stores the very field object it was passed.
	  */
	 String etDialog_TypeNow;
	 String etDialog_UID ="UID";
	 String etDialog_Pw="PW";
	 String etDialog_Port="Port";
	 String etDialog_User="User";
	 String etDialog_Title="Title";
	 /**
	  * Only hands the change to the superclass; no layout is rebuilt here.
	  */
	 @Override
	public void onConfigurationChanged(Configuration newConfig) {  
	    super.onConfigurationChanged(newConfig);  
	}

	/**
	 * Builds the form and, depending on mMode, prefills it from the extras, loads a stored row, or
	 * opens the address dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_edit_alston);
		actbar = getActionBar();
		actbar.setDisplayHomeAsUpEnabled(true);
		layoutInflater = getLayoutInflater();
		alertLayout = layoutInflater.inflate(R.layout.popup_enter_value_alston, null);	
		// The advanced section stays hidden until an address type is known; the mode branches and
		// mTextWacther reveal it.
		findViewById(R.id.disappear).setVisibility(View.GONE);
		try {
			// Full screen only when "setting.fullscreen" in the "SytSettings" preferences is true;
			// a missing key leaves the window as is.
			SharedPreferences pref = getSharedPreferences("SytSettings", Context.MODE_PRIVATE);
			boolean bValue = pref.getBoolean("setting.fullscreen", false);
			if (bValue) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			// Live-demo address: accepted without ID or IP checks, never masked, and kept in its
			// own spelling instead of being upper-cased.
			szEvvidorLiveDemo = getResources().getString(R.string.szEvvidorLiveDemo);
			((EditText) findViewById(R.id.editTextQRID)).addTextChangedListener(mTextWacther);
			((EditText) findViewById(R.id.editTextTitle)).addTextChangedListener(mtextAliasTextWatcher);
			String[] data;
			// Channel labels; index 0 is the default shown here and the fallback for unknown
			// counts, while indexes 1-4 stand for 1, 4, 8 and 16 channels as getCurrSelChannelNo
			// maps them.
			data = getResources().getStringArray(R.array.select_dialog_chs);
			((TextView) findViewById(R.id.textViewCh)).setText(data[0]);
			// Stays open for the activity's lifetime and is closed in onDestroy.
			mDatabaseHelper = new DevicesDBAdapter(this);
			mDatabaseHelper.open();

			infoDevice = new DeviceInfo();
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				mMode = bundle.getInt(KeyAction, NewAdd);
				//new add device ,but with uid
				if (mMode == NewButUID) {
					// Prefilled new entry: the given address, model and channel text are copied as
					// they arrive.
					infoDevice.address = bundle.getString(KeyUid);
				    infoDevice.model = bundle.getString(KeyModel);
				    infoDevice.ch_numb = bundle.getString(KeyChannels);
				    //check send UID lenth to decide whether show the tunnel setting or not.
				    if (bundle.getString(KeyUid).length() >20) {
				    // More than 20 characters means an ID with a tunnel digit, so the port and
				    // user section is shown; shorter addresses show the basic section only.
				    findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);

				    }else {
				    	 findViewById(R.id.disappear).setVisibility(View.VISIBLE);
						    findViewById(R.id.tunnelSetting).setVisibility(View.GONE);
					}
				    //Show the given address, masked unless it is the live demo
				    if (!infoDevice.address.isEmpty()) {
				    	// The live-demo address is shown in full; every other address is locked so
				    	// it cannot be retyped.
				    	if (szEvvidorLiveDemo.compareToIgnoreCase(infoDevice.address) == 0) {
						((EditText) findViewById(R.id.editTextQRID)).setText(szEvvidorLiveDemo);
						((EditText) findViewById(R.id.editTextQRID)).setEnabled(false);
					} else {
						String szAddressDisplay;

						// Under 20 characters (an IP or name) is shown as is. A 21-character ID
						// keeps its first five characters and those from index 15 behind ten
						// asterisks, so "ABCDE0123456789FGHIJ1" shows as "ABCDE**********FGHIJ1",
						// and its index-20 digit overrides the model.
						if (infoDevice.address.length() < 20) {
							szAddressDisplay = infoDevice.address;
						} else if (infoDevice.address.length() > 20) {//==21
							szAddressDisplay = infoDevice.address.substring(0, 5) + "**********" +
												infoDevice.address.substring(15, 21);
							if (infoDevice.address.substring(20).equals("1")) {
								infoDevice.model = TunnelRxMedia;

							} else if (infoDevice.address.substring(20).equals("2")) {
								infoDevice.model = TunnelSxMedia;
							}

						} else {
							// Exactly 20 characters: "ABCDE0123456789FGHIJ" shows as
							// "ABCDE**********FGHIJ".
							szAddressDisplay = infoDevice.address.substring(0, 5) + "**********" +
									infoDevice.address.substring(15, 20);
						}
						
						((EditText) findViewById(R.id.editTextQRID)).setText(szAddressDisplay);
						((EditText) findViewById(R.id.editTextQRID)).setEnabled(false);
					}
				    }

					// Copied after the address field was set, so the bundle's model overrides what
					// mTextWacther derived from the displayed (possibly masked) text.
					mModelDetected = infoDevice.model;
				 // Try-media models open the dialog chain at the port step.
				 if (mModelDetected.startsWith(PrefixTryMedia)) {
					 	 findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);
						 showEditBox(etDialog_Port);
				 }
				 // Tunnel models also show both sections and start at the port step.
				 if (mModelDetected.startsWith(PrefixTxTunnelRxMedia) || mModelDetected.startsWith(PrefixTxTunnelSxMedia)) {
					    findViewById(R.id.disappear).setVisibility(View.VISIBLE);
					    findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);
						showEditBox(etDialog_Port);
			    	}
					
				 // P2P models hide the tunnel section, label the field as an ID, and start at the
				 // password step.
				 if (mModelDetected.startsWith(PrefixTxAVIO)) {
					 findViewById(R.id.disappear).setVisibility(View.VISIBLE);
					 findViewById(R.id.tunnelSetting).setVisibility(View.GONE);
						((TextView) findViewById(R.id.textViewQRId)).setText(R.string.szQRID);
						showEditBox(etDialog_Pw);
						
					}
				} else if (mMode == EditButUID) {
					// Edit mode: the row for the given id is read into infoDevice.
					databaseId = bundle.getLong(KeyDbIdOfDevice);
					Cursor cur = mDatabaseHelper.getItem(databaseId);
					infoDevice.setDataFromCursor(cur);
					((EditText) findViewById(R.id.editTextTitle))
							.setText(infoDevice.alias);

					if (szEvvidorLiveDemo.compareToIgnoreCase(infoDevice.address) == 0) {
						((EditText) findViewById(R.id.editTextQRID)).setText(szEvvidorLiveDemo);
						
					} else {
						// For "9000" models the field shows the real IP or domain and stays
						// editable; other addresses are masked and locked as in the prefill
						// branch, with the port shown only for IDs longer than 20.
						if (infoDevice.model.startsWith("9000")) {
							((EditText) findViewById(R.id.editTextQRID)).setText(infoDevice.address);							
							((EditText) findViewById(R.id.editTextQRID)).setEnabled(true);
							((EditText) findViewById(R.id.editTextPort)).setText(infoDevice.port);
							((EditText) findViewById(R.id.editTextUsername)).setText(infoDevice.account);
						} else {
							String szAddressDisplay;
							if (infoDevice.address.length() > 20) {
								szAddressDisplay = infoDevice.address.substring(0, 5) + "**********" +
										infoDevice.address.substring(15, 21);
								((EditText) findViewById(R.id.editTextPort)).setText(infoDevice.port);

							} else if(infoDevice.address.length() == 20){
								szAddressDisplay = infoDevice.address.substring(0, 5) + "**********" +
										infoDevice.address.substring(15, 20);
							} else {
								szAddressDisplay = infoDevice.address;
							}
							
							((EditText) findViewById(R.id.editTextQRID)).setText(szAddressDisplay);
							((EditText) findViewById(R.id.editTextQRID)).setEnabled(false);
						}
					}

					((EditText) findViewById(R.id.editTextPWD)).setText(infoDevice.password);
					// Maps the stored count back to a label: "16" to data[4], "8" to data[3], "4"
					// to data[2], "1" to data[1]; anything else, including the auto text
					// getCurrSelChannelNo saves, shows data[0].
					if (infoDevice.ch_numb.compareToIgnoreCase("16") == 0) {
						((TextView) findViewById(R.id.textViewCh)).setText(data[4]);
					} else if (infoDevice.ch_numb.compareToIgnoreCase("8") == 0) {
						((TextView) findViewById(R.id.textViewCh)).setText(data[3]);
					} else if (infoDevice.ch_numb.compareToIgnoreCase("4") == 0) {
						((TextView) findViewById(R.id.textViewCh)).setText(data[2]);
					} else if (infoDevice.ch_numb.compareToIgnoreCase("1") == 0) {
						((TextView) findViewById(R.id.textViewCh)).setText(data[1]);
					} else {
						((TextView) findViewById(R.id.textViewCh)).setText(data[0]);
					}

					// An edited record keeps its address source, so scan and search are hidden;
					// INVISIBLE keeps their space in the layout.
					findViewById(R.id.imageButtonQR).setVisibility(View.INVISIBLE);
					findViewById(R.id.imageButtonSearch).setVisibility(View.INVISIBLE);

					// Set after the address field so the stored model wins; a masked ID contains
					// asterisks, which mTextWacther would otherwise classify as 9000.
					mModelDetected = infoDevice.model;
					if (mModelDetected.startsWith(PrefixTxAVIO)) {//0
						findViewById(R.id.tunnelSetting).setVisibility(View.GONE);
						((TextView) findViewById(R.id.textViewQRId)).setText(R.string.szQRID);

					} else if (mModelDetected.startsWith(PrefixTxTunnelRxMedia) || mModelDetected.startsWith(PrefixTxTunnelSxMedia))  {//1 , 2
						findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);
						((EditText) findViewById(R.id.editTextPort)).setText(infoDevice.port);
						((EditText) findViewById(R.id.editTextUsername)).setText(infoDevice.account);

					} else if (mModelDetected.startsWith(PrefixTryMedia)) {//9000
						findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);
						((EditText) findViewById(R.id.editTextPort)).setText(infoDevice.port);
				        ((EditText) findViewById(R.id.editTextUsername)).setText(infoDevice.account);
				        ((TextView) findViewById(R.id.textViewQRId)).setText(R.string.szIPDomain);
				     }
			    } else if (mMode == NewAdd) {
					// A blank new entry starts the dialog chain at the address step.
					showEditBox(etDialog_UID);
			    }
					
			    }	
			
		} catch (Exception e) {
			// A failure during setup is only logged, leaving the form in whatever state it had
			// reached.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the helper opened in onCreate.
		mDatabaseHelper.close();
		super.onDestroy();
	}

	/**
	 * Dispatches on the clicked view's id; the Save branch is also reached from the title dialog
	 * through performClick.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.buttonSave) {
			if (mMode == NewAdd){
				// New entries take the typed address with all spaces removed; prefilled and edited
				// entries keep the full address from onCreate, because the field may show a masked
				// form.
				infoDevice.address = ((EditText) findViewById(R.id.editTextQRID)).getText().toString().replace(" ", "");
				
			}
			
			infoDevice.alias = ((EditText) findViewById(R.id.editTextTitle)).getText().toString();
			
			// For "9000" models the field holds the real IP or domain, so address, port and user
			// are all re-read from the form.
			if (infoDevice.model.startsWith("9000")) {
				infoDevice.address = ((EditText) findViewById(R.id.editTextQRID)).getText().toString();
				infoDevice.port = ((EditText) findViewById(R.id.editTextPort)).getText().toString();//set by User
				infoDevice.account = ((EditText) findViewById(R.id.editTextUsername)).getText().toString();//set by User
				//Model detected
				mModelDetected = PrefixTryMedia;	
			}else if(infoDevice.address.length() > 20){
				if (infoDevice.address.substring(20).equals("1")) {
					mModelDetected= TunnelRxMedia;
				} else if (infoDevice.address.substring(20).equals("2")) {
					mModelDetected= TunnelSxMedia;
				}
				infoDevice.account = ((EditText) findViewById(R.id.editTextUsername)).getText().toString();
			}
			//Check tunnel mModelDetected , tunnel adducted by findviewbyID because new add device maybe a tunnel
			if (mModelDetected != null && mModelDetected.startsWith(PrefixTryMedia)) {
				// Port and user are copied for every try-media or tunnel model, which covers a new
				// entry whose model was set only by mTextWacther.
				infoDevice.port = ((EditText) findViewById(R.id.editTextPort)).getText().toString();//set by User
				infoDevice.account = ((EditText) findViewById(R.id.editTextUsername)).getText().toString();
			}
			if (mModelDetected != null && mModelDetected.startsWith(PrefixTxTunnelRxMedia)) {
				infoDevice.port = ((EditText) findViewById(R.id.editTextPort)).getText().toString();//set by User
				infoDevice.account = ((EditText) findViewById(R.id.editTextUsername)).getText().toString();
			}
			if (mModelDetected != null && mModelDetected.startsWith(PrefixTxTunnelSxMedia)) {
				infoDevice.port = ((EditText) findViewById(R.id.editTextPort)).getText().toString();//set by User
				infoDevice.account = ((EditText) findViewById(R.id.editTextUsername)).getText().toString();
			}
			
			//PWD
			infoDevice.password = ((EditText) findViewById(R.id.editTextPWD)).getText().toString();
			// The final model is the detected prefix, or the address itself when nothing was
			// detected.
			if (mModelDetected == null) {
				infoDevice.model = infoDevice.address;				
			} else {
				infoDevice.model = mModelDetected;
			}
			infoDevice.ch_numb = getCurrSelChannelNo();
			// A missing or empty address stops the save with a warning and focuses the field.
			if (infoDevice.address == null) {
				((EditText) findViewById(R.id.editTextQRID)).requestFocus();
				NewKViewUtility.showAlert(this, getText(R.string.tips_warning),
						getText(R.string.tips_dev_uid), getText(R.string.szOK));
				
			} else {
				if (infoDevice.address.length() < 1) {
					((EditText) findViewById(R.id.editTextQRID)).requestFocus();
					NewKViewUtility.showAlert(this, getText(R.string.tips_warning),getText(R.string.tips_dev_uid),getText(R.string.szOK));

				} else {
					// Short addresses must be IPv4 unless the model is try-media: "ABC123" with a
					// P2P model is refused, except the live-demo address, which is rewritten to
					// the resource's spelling.
					if ((infoDevice.address.length() < 20) && (!infoDevice.address.matches(regex)) && (mModelDetected.equals(PrefixTryMedia) != true)) {
						if (szEvvidorLiveDemo.compareToIgnoreCase(infoDevice.address) == 0) {
							infoDevice.address = szEvvidorLiveDemo;
						} else {
							((EditText) findViewById(R.id.editTextQRID)).requestFocus();
							NewKViewUtility.showAlert(this, getText(R.string.tips_warning),getText(R.string.tips_dev_uid_character),getText(R.string.szOK));
							return;
						}
					}

					// IPv4, tunnel and try-media entries need a port and a user; an empty value
					// takes the hint text of the matching form field.
					if (infoDevice.address.matches(regex)||infoDevice.model.startsWith(TunnelRxMedia)||infoDevice.model.startsWith(PrefixTryMedia)||infoDevice.model.startsWith(PrefixTxTunnelSxMedia)) {
						if ((infoDevice.port.length()<=0)||(infoDevice.port.equals(null))) {
							((EditText) findViewById(R.id.editTextPort)).requestFocus();
							infoDevice.port =String.valueOf((((EditText) findViewById(R.id.editTextPort)).getHint()) );//set by default
							}
						if ((infoDevice.account.length()<=0)||(infoDevice.account.equals(null))) {
							((EditText) findViewById(R.id.editTextUsername)).requestFocus();
							infoDevice.account=String.valueOf((((EditText) findViewById(R.id.editTextUsername)).getHint()) );//set by default
							}
					}
					
					// An empty title takes the hint that the text watchers derived from the
					// address.
					if (infoDevice.alias.isEmpty()) {
						infoDevice.alias = ((EditText) findViewById(R.id.editTextTitle)).getHint().toString();
					}
					// A non-empty password is required for every mode; otherwise the save stops
					// with a warning.
					if ((infoDevice.password.length() > 0) && (!infoDevice.password.equals(null))) {
						if (mMode == EditButUID) {
							mDatabaseHelper.updateRecords(databaseId, infoDevice);
						} else if (mMode == NewAdd || mMode == NewButUID) {
							// A new address already present in the database is refused and the
							// screen stays open.
							if (mDatabaseHelper.isExistAddress(infoDevice.address)) {
								NewKViewUtility.showAlert(DeviceEditActivity.this, getText(R.string.tips_warning), getText(R.string.szExistedDevice), getText(R.string.szOK));
								return;
							} else {
								// IDs are upper-cased before insert, while anything containing a
								// dot (IP or domain) and the live-demo address keep their case.
								if ((szEvvidorLiveDemo.compareToIgnoreCase(infoDevice.address) != 0)
										&& !infoDevice.address.contains("."))
									infoDevice.address = infoDevice.address.toUpperCase();
								databaseId = mDatabaseHelper.InsertItem(infoDevice);
								String mUID = infoDevice.address;
								// The new address is added to the newline-separated
								// "pushEventUidList" unless an entry equal to it ignoring case
								// exists: "AAA\nBBB" plus "CCC" becomes "AAA\nBBB\nCCC".
								SharedPreferences mSharedPreference = NewKViewUtility
										.getSharedPreferencesFilePushEvent(this);
								String uids = mSharedPreference.getString("pushEventUidList", "");
								SharedPreferences.Editor editor = mSharedPreference.edit();
								boolean isExist = false;
								if (!uids.isEmpty()) {
									String uid[] = uids.split("\n");
									if (uid != null)
										for (int nIndex = 0; nIndex < uid.length; nIndex++) {
											if (uid[nIndex] != null && uid[nIndex].compareToIgnoreCase(mUID) == 0) {
												isExist = true;
												break;
											}
										}
								}

								if (!isExist) {
									if (!uids.isEmpty())
										uids += "\n";
									uids += mUID;
									editor.putString("pushEventUidList", uids);
								}
								// The "<address>.on" flag starts false and "<address>update" true,
								// even when the address was already listed.
								editor.putBoolean(mUID + ".on", false);// Default,
																		// don't
																		// receive
																		// alarm
																		// event
								editor.putBoolean(mUID + "update", true);
								// apply() saves the edits asynchronously; the result is returned
								// without waiting for the write.
								editor.apply();
							}
						}
					} else {
						((EditText) findViewById(R.id.editTextPWD)).requestFocus();
						NewKViewUtility.showAlert(this, getText(R.string.tips_warning),getText(R.string.tips_dev_security_code),getText(R.string.szOK));
						return;
					}
					
					// The row id goes back to the caller under "to.edit.id"; for edits it is the
					// id from the extras.
					Intent resultData = new Intent();
					resultData.putExtra("to.edit.id", databaseId);
					setResult(RESULT_OK, resultData);
					finish();
				}
			}

		}

		else if (id == R.id.buttonBack) {
			finish();
		}

		else if (id == R.id.imageButtonQR) {
			// Asks an external scanner app through the SCAN action; its reply arrives in
			// onActivityResult with REQUEST_CODE_QRSCAN.
			try {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				 startActivityForResult(intent, REQUEST_CODE_QRSCAN);
			} catch (Exception e) {
				// When no app handles the action, startActivityForResult throws; the user is told,
				// and if Utility.handleRequiredApp returns true a store page is opened in a new
				// task.
				Toast toast = Toast.makeText(this,R.string.szRequireQRScanner, Toast.LENGTH_LONG);
				toast.show();
				PackageManager packageManager = getPackageManager();
				if (Utility.handleRequiredApp(packageManager, "com.android.vending")) {
					Uri uri = Uri.parse("market://details?id=com.google.android.apps.unveil");
					Intent iDown = new Intent(Intent.ACTION_VIEW);
					iDown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					iDown.setData(uri);
					startActivity(iDown);
				}
			}
		}
		else if (id == R.id.buttonLoadImg) {
			// Opens the gallery picker below the tapped button.
			showPicPopWindow(view);
		}
		
		else if (id == R.id.imageButtonSearch) {
			// Local search returns its pick, plus a "model" extra, through onActivityResult with
			// REQUEST_CODE_LANSEARCH.
			Intent intent = new Intent(this, SearchLocalDevActivity.class);
			startActivityForResult(intent, REQUEST_CODE_LANSEARCH);
		}
		
		else if (id == R.id.imageButtonReset) {
			// Reset has no action
		}
		
		else if (id == R.id.buttonSelCH) {
			// Uses the resource labels when there are more than two, otherwise a fixed four-item
			// list; the click handler rebuilds the same list so the picked index lines up.
			String[] arrayStringChs = getResources().getStringArray(R.array.select_dialog_chs);
			String[] data;
			if (arrayStringChs.length > 2) {
				data = new String[arrayStringChs.length];
				for (int n = 0; n < data.length; n++)
					data[n] = arrayStringChs[n];
			} else
				data = new String[] { "1 CHs", "4 CHs", "8 CHs", "16 CHs" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("CHs");
			builder.setItems(data, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String[] arrayStringChs = getResources().getStringArray(R.array.select_dialog_chs);
					String[] data1;
					if (arrayStringChs.length > 2) {
						data1 = new String[arrayStringChs.length];
						for (int n = 0; n < data1.length; n++)
							data1[n] = arrayStringChs[n];
					} else
						data1 = new String[] { "1 CHs", "4 CHs", "8 CHs", "16 CHs" };

					String value = data1[item];
					((TextView) findViewById(R.id.textViewCh)).setText(value);
					dialog.dismiss();
				}
			});

			builder.show();
		}
	}

	/**
	 * Any touch that reaches the activity closes an open picture picker.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (popupPicWindow != null && popupPicWindow.isShowing())
			popupPicWindow.dismiss();
		return super.onTouchEvent(event);
	}

	/**
	 * Shows a grid of all device images by title; picking one runs lvItemClickPicPopWindow, which
	 * decodes it as a QR code.
	 */
	private void showPicPopWindow(View parent) {
		LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v_pop = lInflater.inflate(R.layout.popupwindow_pic, null);

		// Sized once from the popup dimension resources; later calls only replace the content
		// view.
		if (popupPicWindow == null) {
			int pW = 0, pH = 0;
			pW = (int) getResources().getDimension(R.dimen.popup_window_pic_w);
			pH = (int) getResources().getDimension(R.dimen.popup_window_pic_h);
			popupPicWindow = new PopupWindow(popupWindowContentView, pW, pH);
		}
		popupPicWindow.setContentView(v_pop);
		// An empty BitmapDrawable background together with focusable and outside-touchable lets a
		// tap outside close the popup.
		popupPicWindow.setBackgroundDrawable(new BitmapDrawable());
		popupPicWindow.setFocusable(true);
		popupPicWindow.setOutsideTouchable(true);
		popupPicWindow.showAsDropDown(parent, 0, 0);
		myGridView = (GridView) v_pop.findViewById(R.id.gridview);

		String[] from = { MediaStore.MediaColumns.TITLE };
		int[] to = { android.R.id.text1 };
		// Queries all MediaStore images sorted by title; loadInBackground is called directly, so
		// the query runs on the calling thread.
		CursorLoader cursorLoader = new CursorLoader(this, sourceUri, null,
				null, null, MediaStore.MediaColumns.TITLE);
		Cursor cursor = cursorLoader.loadInBackground();
		// Each cell shows the image's TITLE column in the system one-line text item.
		mCacheAdapter = new CacheAdapter(this, android.R.layout.simple_list_item_1, cursor, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		myGridView.setAdapter(mCacheAdapter);
		myGridView.setOnItemClickListener(lvItemClickPicPopWindow);
	}

	AdapterView.OnItemClickListener lvItemClickPicPopWindow = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Cursor cursor = mCacheAdapter.getCursor();
			// The clicked row's _ID is appended to the images collection URI to address that
			// picture.
			cursor.moveToPosition(position);
			int int_ID = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					Integer.toString(int_ID));

			Bitmap _bitmap = null;
			try {
				_bitmap = getThumbnail(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A picture that cannot be opened or decoded gives the same "may not be a QR code"
			// toast as a failed scan.
			if (_bitmap == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.szMayNotQR),
						Toast.LENGTH_LONG).show();
				if (popupPicWindow != null)
					popupPicWindow.dismiss();
				return;
			}
			int width = _bitmap.getWidth();
			int height = _bitmap.getHeight();
			// One int per pixel, so a 1000 by 750 thumbnail needs 750,000 entries; the bitmap is
			// recycled once they are copied.
			int[] pixels = new int[width * height];
			_bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			_bitmap.recycle();
			LuminanceSource source = new RGBLuminanceSource(width, height,
					pixels);
			// HybridBinarizer turns the luminance into black and white, and MultiFormatReader
			// tries every format it supports.
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Reader reader = new MultiFormatReader();
			try {
				Result result = reader.decode(bitmap);
				// Setting the field fires mTextWacther, which classifies the decoded text and
				// updates the model and sections.
				String szQRID = result.getText();
				((EditText) findViewById(R.id.editTextQRID)).setText(szQRID);
			} catch (Exception e) {
				e.printStackTrace();
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.szMayNotQR),
						Toast.LENGTH_LONG);
				toast.show();
			}

			if (popupPicWindow != null)
				popupPicWindow.dismiss();
		}
	};

	/**
	 * Loads an image downscaled by a fixed factor, or returns null when its size cannot be read.
	 */
	public Bitmap getThumbnail(Uri uri) throws FileNotFoundException,
			IOException {
		Bitmap bitmap = null;
		InputStream input = getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels.
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		// BitmapFactory reports -1 when the stream is not a decodable image.
		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1))
			return null;
		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;
		// A ratio of 4 gives a sample size of 4, so a 4000 by 3000 photo decodes as 1000 by 750.
		double ratio = 4.0;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;// optional
		// The first stream was consumed by the bounds pass, so the image is opened again for the
		// real decode.
		input = getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	/**
	 * Largest power of two not above floor(ratio), at least 1: 4.0 gives 4, 6.5 gives 4, and 0.5
	 * gives 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/**
	 * Encodes the URI-escaped text as a 350 by 350 QR matrix and paints it into an equally sized
	 * bitmap, black for set modules and white for the rest; an encoding failure is only logged.
	 */
	public void generateBarCode(String data) {
		Writer writer = new QRCodeWriter();
		String finaldata = Uri.encode(data, "ISO-8859-1");

		try {
			BitMatrix bm = writer.encode(finaldata, BarcodeFormat.QR_CODE, 350,
					350);
			Bitmap mBitmap = Bitmap.createBitmap(350, 350,
					Bitmap.Config.ARGB_8888);

			for (int i = 0; i < 350; i++) {// width
				for (int j = 0; j < 350; j++) {// height
					mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
							: Color.WHITE);
				}
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the channel label back into a count: data[1] to "1", data[2] to "4", data[3] to "8",
	 * data[4] to "16", and any other label to the auto text.
	 */
	private String getCurrSelChannelNo() {
		String retChs;
		String[] data = getResources().getStringArray(R.array.select_dialog_chs);
		String currChText = ((TextView) findViewById(R.id.textViewCh)).getText().toString();

		if (data[1].equals(currChText)) {
			retChs = "1";
		} else if (data[2].equals(currChText)) {
			retChs = "4";
		} else if (data[3].equals(currChText)) {
			retChs = "8";
		} else if (data[4].equals(currChText)) {
			retChs = "16";
		} else {
			retChs = getString(R.string.szAuto);
		}
		return retChs;
	}
				
	 /**
	  * Takes the address from the scanner or from local search, sets the model and tunnel section,
	  * starts the next dialog step, and warns when the address is already stored.
	  */
	 @Override
	    public void onActivityResult(
	        int requestCode, int resultCode, Intent intentToCheckQR) {
	    	
	        // Cancelled or failed results are ignored.
	        if (resultCode==RESULT_OK){
	    		String szUID = null;
	    		if(requestCode==REQUEST_CODE_QRSCAN){//Intent QRScannerIntent
	    			szUID = intentToCheckQR.getStringExtra("SCAN_RESULT");
	    		}else if(requestCode==REQUEST_CODE_LANSEARCH){
	    			szUID = intentToCheckQR.getStringExtra("SCAN_RESULT");
	    		}
	    		
	        	// No "SCAN_RESULT" extra means nothing usable was scanned.
	        	if(szUID==null){
	    			NewKViewUtility.dlgMessageBox(this, getResources().getString(R.string.szMayNotQR));
	    			return;
	    		}  else {      		

	    			// The open dialog step is closed because a new step is started below.
	    			if(dialog.isShowing()){
		        		dialog.dismiss();
		        	}
	    			int nLength = szUID.length();
	    			// Over 20 characters is either a link holding an ID or a tunnel ID.
	    			if (nLength > 20) {//tunnelMode
	    				if(szUID.startsWith("http://")){
	    					// Parses the query after the last '?': a tail "mod=M&id=Y" sets
	    					// mModelDetected to "M" and replaces szUID with "Y"; keys are matched
	    					// ignoring case.
	    					int nQuestion = szUID.lastIndexOf('?');
	    					if( nQuestion > 0 && nQuestion < nLength){
	    						String szSubString = szUID.substring(nQuestion + 1);
	    						String[] nodes = szSubString.split("&");
	    						
	    						String[] content;
	    						if(nodes != null){
	    							for(int nIndex = 0; nIndex < nodes.length; nIndex++){
	    								content = nodes[nIndex].split("=");
	    								// A key with no value is skipped.
	    								if(content.length < 2)
	    									continue;
	    								if(content[0].compareToIgnoreCase( "mod") == 0)
	    									mModelDetected = content[1];
	    								else if(content[0].compareToIgnoreCase("id") == 0){
	    									szUID = content[1];
	    								}
	    							}
	    							
	    							// Still a link means no "id" key was found; links with "?mod="
	    							// open in WebActivity and others get the warning.
	    							if(szUID.startsWith("http://")){
		    							
		    							if(szUID.lastIndexOf("?mod=") != -1) {
				    					    Intent intent2 = new Intent(this, WebActivity.class);
				    					    intent2.putExtra("url", szUID);
				    					    startActivity(intent2);					
				    					}
		    							else{
		    								NewKViewUtility.dlgMessageBox(this, getResources().getString(R.string.szMayNotQR));
		    							}
		    								    							
	    							}else{
	    								
	    								// An extracted ID longer than 20 characters picks its
	    								// tunnel model from the index-20 digit and goes to the
	    								// port step; shorter ones are treated as P2P and go to the
	    								// password step.
	    								if(szUID.length() >20){
	    								    findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);
	    								    if (szUID.substring(20).equals("1")) {
	    										mModelDetected = TunnelRxMedia;

	    									} else if (szUID.substring(20).equals("2")) {
	    										mModelDetected = TunnelSxMedia;
	    									}
	    								    showEditBox(etDialog_Port);

	    								}
	    								else{
	    								    findViewById(R.id.tunnelSetting).setVisibility(View.GONE);
	    								    mModelDetected = PrefixTxAVIO;
	    								    showEditBox(etDialog_Pw);
	    								    }
	    								((EditText) findViewById(R.id.editTextQRID)).setText(szUID);
	    							    ((EditText) findViewById(R.id.editTextQRID)).setEnabled(false);	    	    								
	    							}
	    						}		    						
	    					}else{		    						
	    						NewKViewUtility.dlgMessageBox(this, getResources().getString(R.string.szMayNotQR));		    						
	    					}		    					
	    				}else{
	    					if(szUID.length() ==20){
	    					    mModelDetected = PrefixTxAVIO;
	    					    showEditBox(etDialog_Pw);
	    					}else if(szUID.length() ==21)					
	    					{
	    					    // A plain 21-character ID: digit '1' or '2' at index 20 chooses
	    					    // the tunnel model before the port step.
	    					    if (szUID.substring(20).equals("1")) {
									mModelDetected= TunnelRxMedia;

								} else if (szUID.substring(20).equals("2")) {
									mModelDetected= TunnelSxMedia;
								}
	    					    showEditBox(etDialog_Port);
	    					}
    					    ((EditText) findViewById(R.id.editTextQRID)).setText(szUID);
	    				    ((EditText) findViewById(R.id.editTextQRID)).setEnabled(false);	    	    						    					
	    				}	    				
	    			}else{//nLength not more than 20
	    			// A LAN search result carries its model; a scanned code is taken as P2P
	    			if(requestCode==REQUEST_CODE_LANSEARCH){
	    				// Up to 20 characters: local search supplies the model, while a scanned
	    				// code is taken as P2P.
	    				szUID = intentToCheckQR.getStringExtra("SCAN_RESULT");
	    				mModelDetected = intentToCheckQR.getStringExtra("model");
	    				
	    				// The model prefix chooses the section and the first dialog step; any
	    				// prefix other than "0:", "1:" or "2:" is handled as try-media.
	    				if (mModelDetected.startsWith(PrefixTxAVIO)) {//0
	    					findViewById(R.id.tunnelSetting).setVisibility(View.GONE);
	    					showEditBox(etDialog_Pw);

	    				} else if (mModelDetected.startsWith(TunnelRxMedia)) {//1
	    					findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);
	    					modelString = PrefixTxTunnelRxMedia;
	    					
	    					showEditBox(etDialog_Port);

	    				} else if (mModelDetected.startsWith(TunnelSxMedia))  {//2
	    					findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);
	    					modelString = PrefixTxTunnelSxMedia;
	    					showEditBox(etDialog_Port);

	    				} else 
	     				{//9000
	     					findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);
	     					modelString = PrefixTryMedia;
	     					showEditBox(etDialog_Port);
	     				}
	    				
	    			}else{
	    				// A short scanned code gets the basic section only and continues at the
	    				// password step.
	    				findViewById(R.id.disappear).setVisibility(View.VISIBLE);
	    				findViewById(R.id.tunnelSetting).setVisibility(View.GONE);
	    				modelString = PrefixTxAVIO;					
	    				showEditBox(etDialog_Pw);
	    			}
	    			// Both cases show the address locked; the live-demo address appears in the
	    			// resource's spelling.
	    			if(szEvvidorLiveDemo.compareToIgnoreCase(szUID)==0){
	    				((EditText) findViewById(R.id.editTextQRID)).setText(szEvvidorLiveDemo);
	    				((EditText) findViewById(R.id.editTextQRID)).setEnabled(false);

	    			}
	    			else{
	    				((EditText) findViewById(R.id.editTextQRID)).setText(szUID);
	    				((EditText) findViewById(R.id.editTextQRID)).setEnabled(false);
	    			}
	    			
	    		  }
	    			// A separate adapter checks for an existing record so the activity's own
	    			// helper stays untouched.
	    			String szExist;
	        		DevicesDBAdapter deviceDBAdapter = new DevicesDBAdapter(this);
	        		deviceDBAdapter.open();
	        		// A known address cancels the dialog step and shows a message that can only be
	        		// closed with OK.
	        		if (deviceDBAdapter.isExistAddress(szUID)) {
		        		szExist = getResources().getString(
		        				R.string.szExistedDevice);
		        		if(dialog.isShowing()){
		            		dialog.cancel();
		            	        }
		        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		    			alertDialog.setMessage(szUID+"\n"+szExist);
		    			
		    			alertDialog.setCancelable(false);
		    			/*
		    			 * When press return key and if the dialog occurs, default will cancel again the dialog,
		    			 * so we need reset the setCancelable attribute.
		    			 */
		    			alertDialog.setPositiveButton(R.string.szOK, new DialogInterface.OnClickListener() {
		    			    // OK closes this adapter and clicks Back, which finishes the screen.
		    			    public void onClick(DialogInterface dialog, int which) {
		    			    	deviceDBAdapter.close();
		    			    	((Button) findViewById(R.id.buttonBack)).performClick();
		    			        
		    			    }
		    			});
		    			alertDialog.show();
			    	}	    	
	        		deviceDBAdapter.close();	        		
	        	}
	    	}
	    }
	 
	 /**
	  * Counts entries of DeviceSettingActivity.lvData whose "content" value equals uid, logging
	  * each entry; 0 means no match.
	  */
	 public static int checkDeviceExist(String uid)
	  	{
	  		int checkNew=0;
	  		for (int i=0; i<DeviceSettingActivity.lvData.size(); i++){
		  		Log.w("TESTTTT",DeviceSettingActivity.lvData.get(i).get("content").toString());
		  		if(uid.equals (DeviceSettingActivity.lvData.get(i).get("content"))){
		  			checkNew++;
		  		}}
	  		return checkNew;
	  	}

  	/**
  	 * Home clears the back stack down to DeviceSettingActivity and closes this screen; other items
  	 * go to the superclass.
  	 */
  	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean superItem = true;//returnValue which returned by super.onOptionsItemSelected(item)
		    switch (item.getItemId()) {
		    case android.R.id.home:
		        //Back to home page, DeviceSettingActivity is the home page!
		    	Intent intent = new Intent(this,DeviceSettingActivity.class);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
		    	onBackPressed();
		        superItem = true;
		        break;
		    default:
		        superItem = super.onOptionsItemSelected(item);
		    }
		    return superItem;
		}

	LayoutInflater layoutInflater;
	AlertDialog dialog;
	
	/**
	 * Opens one step of the input chain: address, then password for P2P or port, user and password
	 * for other models, then title, whose OK triggers Save.
	 */
	private void showEditBox(final String type){
		etDialog_TypeNow=type;
		layoutInflater = getLayoutInflater();
		// A fresh layout per step replaces alertLayout, so the watchers always update the newest
		// dialog.
		alertLayout = layoutInflater.inflate(R.layout.popup_enter_value_alston, null);		
		final TextView etTitle = (TextView) alertLayout.findViewById(R.id.et_title);
		final EditText etEnterValue = (EditText) alertLayout.findViewById(R.id.et_value);
		final LinearLayout buttonLinearLayout = (LinearLayout)alertLayout.findViewById(R.id.scan_block);
		final CheckBox cbCheckPassword = (CheckBox)alertLayout.findViewById(R.id.cb_checkPw);
		// Done on the keyboard is routed to onEditorActionListener, which presses OK.
		etEnterValue.requestFocus();
		
		etEnterValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etEnterValue.setOnEditorActionListener(onEditorActionListener);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		// Only the address step shows the scan buttons and re-classifies the model while typing.
		if(type.equals(etDialog_UID)){
			etTitle.setText(R.string.szQRIPDomain);
			etEnterValue.setInputType(InputType.TYPE_CLASS_TEXT);
			etEnterValue.addTextChangedListener(mTextWacther);
			cbCheckPassword.setVisibility(android.view.View.GONE);
			buttonLinearLayout.setVisibility(android.view.View.VISIBLE);
		}else if(type.equals(etDialog_Pw)){
			etTitle.setText(R.string.szPassword);
			// Masks the typed password; the show-password checkbox stays hidden.
			etEnterValue.setTransformationMethod(PasswordTransformationMethod.getInstance());
			cbCheckPassword.setVisibility(android.view.View.GONE);
			buttonLinearLayout.setVisibility(android.view.View.GONE);
		}else if(type.equals(etDialog_Port)){
			etTitle.setText(R.string.portNumber);
			// Empty port and user are allowed because their later use falls back to the form
			// hints.
			etEnterValue.setHint("9000");
			etEnterValue.setInputType(InputType.TYPE_CLASS_NUMBER);
			cbCheckPassword.setVisibility(android.view.View.GONE);
			buttonLinearLayout.setVisibility(android.view.View.GONE);
		}else if(type.equals(etDialog_User)){
			etTitle.setText(R.string.user);
			etEnterValue.setHint("admin");
			etEnterValue.setInputType(InputType.TYPE_CLASS_TEXT);
			cbCheckPassword.setVisibility(android.view.View.GONE);
			buttonLinearLayout.setVisibility(android.view.View.GONE);
		}else if(type.equals(etDialog_Title)){
			etTitle.setText(R.string.szTitle);
			// The title step refreshes the alias hint as the user types.
			etEnterValue.addTextChangedListener(mtextAliasTextWatcher);
			etEnterValue.setInputType(InputType.TYPE_CLASS_TEXT);
			cbCheckPassword.setVisibility(android.view.View.GONE);
			buttonLinearLayout.setVisibility(android.view.View.GONE);
		}
		alertDialog.setView(alertLayout);
		// Each OK stores the value in the form and opens the next step; a rejected value reopens
		// the same step with a warning.
		alertDialog.setPositiveButton(R.string.szOK, new DialogInterface.OnClickListener() {

    			 public void onClick(DialogInterface dialogInterface, int which) {
    				//UID
    				 if(type.equals(etDialog_UID)){
         				if(etEnterValue.getText().length() > 0) {
         					//To create String for edittextQRID
         					infoDevice.address = etEnterValue.getText().toString().replace(" ","");
         					((EditText) findViewById(R.id.editTextQRID)).setText(etEnterValue.getText().toString().replace(" ",""));
         					// Logs length, IPv4 match and model for debugging.
         					Log.w("Debug for edittext", "Length="+ infoDevice.address.length() + " regex bool=" + infoDevice.address.matches(regex) + " Model="+ mModelDetected);
                            // Short addresses that are not IPv4 are refused unless the model is
                            // try-media or the address is the live demo.
                            if ((infoDevice.address.length()<20)&&(infoDevice.address.matches(regex)!= true)&&(mModelDetected.equals(PrefixTryMedia)!=true)) {
						    	if (szEvvidorLiveDemo.compareToIgnoreCase(infoDevice.address) == 0) {
						    		infoDevice.address=szEvvidorLiveDemo;
					    		} else {							    			
					    			showEditBox(etDialog_UID);
					    			NewKViewUtility.showAlert(DeviceEditActivity.this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character), getText(R.string.szOK));
					    			return;
					        	}
					    	}
                            
                            //To decide which page will show after second page
                            if (mModelDetected.startsWith(PrefixTxAVIO)) {//p2p
                            	// P2P goes straight to the password; tunnel and try-media models
                            	// ask for port first.
                            	showEditBox(etDialog_Pw);
                            } else//tunnel and trymedia
                            {
                            	showEditBox(etDialog_Port);
                            }
         				} else {
 							showEditBox(etDialog_UID);
 	   				    	NewKViewUtility.showAlert(DeviceEditActivity.this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.szOK));
 						}
    				 }
    				 
    				 else if(type.equals(etDialog_Pw)){
    					 //PW
    					 	if(etEnterValue.getText().length() > 0) {
    					 		// Both checkbox states store the password without spaces and
    					 		// continue to the title step.
    					 		if(cbCheckPassword.isChecked()) {
    					 			((EditText) findViewById(R.id.editTextPWD)).setText(etEnterValue.getText().toString().replace(" ",""));
    					 			showEditBox(etDialog_Title);
         						} else {
         							((EditText) findViewById(R.id.editTextPWD)).setText(etEnterValue.getText().toString().replace(" ",""));
         							showEditBox(etDialog_Title);
         						}
    					 		
    			    		}else {
    							showEditBox(etDialog_Pw);
    	   				    	NewKViewUtility.showAlert(DeviceEditActivity.this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.szOK));
    						}
    				 }
    				 
    				 else if(type.equals(etDialog_Port)){
    					 //Port
    					 	if(etEnterValue.getText().length() > 0) {
    					 		((EditText) findViewById(R.id.editTextPort)).setText(etEnterValue.getText().toString().replace(" ",""));
    							
    			    		}//Port 9000 as hint so the ==0 doesn't matter.
    					 	// Port always continues to the user step, which in turn leads to the
    					 	// password step.
    					 	showEditBox(etDialog_User);
    					 	
         				}
    				 
    				 else if(type.equals(etDialog_User)){
    					 //User
					 	if(etEnterValue.getText().length() > 0) {
					 		((EditText) findViewById(R.id.editTextUsername)).setText(etEnterValue.getText().toString().replace(" ",""));
    			    	}
					 	//Go to next step
					 	
					 	showEditBox(etDialog_Pw);
    				 }
    				 else if(type.equals(etDialog_Title)){
    					 //Name/Alias
    					 if(etEnterValue.getText().length() > 0) {
            					 ((EditText) findViewById(R.id.editTextTitle)).setText(etEnterValue.getText().toString());
    			    	}

    					//Save to db
    					 	 ((Button) findViewById(R.id.buttonSave)).performClick();	
    				 }
					 }
						 		    		});
		// The new dialog replaces the field used by onActivityResult and onEditorActionListener.
		dialog = alertDialog.create();
		// The keyboard opens with each step.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.setCanceledOnTouchOutside(false);//important
		dialog.show();
	}
	/**
	 * Only IME Done presses the current dialog's OK button; the others are just logged. Returning
	 * true consumes every action.
	 */
	private TextView.OnEditorActionListener onEditorActionListener=new TextView.OnEditorActionListener(){
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        switch(actionId){
	            case EditorInfo.IME_NULL:
	                System.out.println("null for default_content");
	                break;
	            case EditorInfo.IME_ACTION_SEND:
	                System.out.println("action send for email_content");
	                break;
	            case EditorInfo.IME_ACTION_DONE:
	                System.out.println("action done for number_content");
	                //Enter acts as the OK button
	                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	                break;
	        }
	        return true;
	    }



	};
	
	
	 /**
	  * Classifies the address as typed and updates the model, labels, sections and alias hint.
	  */
	 TextWatcher mTextWacther = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// Spaces are removed before classifying; the live-demo check uses the raw text.
		public void afterTextChanged(Editable s) {
			TextView tvAlias = (EditText) findViewById(R.id.editTextTitle);
			String szAlias = tvAlias.getText().toString();
			String szText = s.toString().replace(szSpace, szEmpty);
			int currentProtocol = -1;
			
			// Empty gives -1; 20 letters or digits give 0 (P2P); any other character gives 9000
			// (IP or domain).
			if (szText.length() == 0){
				currentProtocol = -1;
			
			}else if (szText.length() == 20) {
				if (szText.matches("[a-zA-Z0-9]*"))
					currentProtocol = 0;// P2P
				else
					currentProtocol = 9000;// security or domain or IP
				
			} else if (szText.length() == 21) {
				// 21 letters or digits take the vendor from the last character: '0', '1' or '2'
				// give that value and any other gives -2; non-alphanumeric text gives 9000.
				if (szText.matches("[a-zA-Z0-9]*")) {
					char chVendor = szText.charAt(20);
					if (chVendor == '0'){
						currentProtocol = 0;
					}else if (chVendor == '1'){
						currentProtocol = 1;
					}
					else if (chVendor == '2'){
						currentProtocol = 2;
					}else{
						currentProtocol = -2;//cant recognize
					}
				} else {
					currentProtocol = 9000;// security or domain or IP
				}
				

				
			} else if (szEvvidorLiveDemo.compareToIgnoreCase(s.toString()) == 0) {
					// The live-demo address counts as P2P.
					currentProtocol = 0;
			}
			else{
				// Any other length is treated as an IP, domain or server name.
				currentProtocol = 9000;// security or domain or IP
			}

			// Only a change of class resets the model; -1 and -2 also fall to try-media.
			if(currentProtocol != mProtocolDetected){ // the protocol changed
				mProtocolDetected = currentProtocol;  //0, 1, 2 or security server
				if (mProtocolDetected ==0){
					mModelDetected = PrefixTxAVIO;
				}else if(mProtocolDetected ==1)
					{
					mModelDetected = PrefixTxTunnelRxMedia;
				}else if(mProtocolDetected ==2)
					{
					mModelDetected = PrefixTxTunnelSxMedia;
					}
				else {
						mModelDetected = PrefixTryMedia;
				}
			}
			//SHOW the advanced settings
			if (currentProtocol == 0) {//0 AVIO P2P, 1 Rx, 2 Sx
				// P2P shows the basic section without tunnel settings, labelled as an ID.
				findViewById(R.id.disappear).setVisibility(View.VISIBLE);
				findViewById(R.id.tunnelSetting).setVisibility(View.GONE);
				((TextView) findViewById(R.id.textViewQRId)).setText(R.string.szQRID);		
				if (etDialog_TypeNow == etDialog_UID) {
					((TextView) alertLayout.findViewById(R.id.et_title)).setText(R.string.szQRID);
				}
			
			} else if ((currentProtocol == 1) || (currentProtocol == 2)) {
				// Tunnel IDs show both sections.
				findViewById(R.id.disappear).setVisibility(View.VISIBLE);
				findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textViewQRId)).setText(R.string.szQRID);
				if (etDialog_TypeNow == etDialog_UID) {
					((TextView) alertLayout.findViewById(R.id.et_title)).setText(R.string.szQRID);
				}
				
 		 
			} else if(currentProtocol == 9000) {
				// Enter IP or domain or SecurityServer, the format more like "Domain" or "IPXXX.XXX.XXX.XXX/mmmm"
				findViewById(R.id.disappear).setVisibility(View.VISIBLE);
				// IP or domain entries show both sections and the IP/domain label.
				findViewById(R.id.tunnelSetting).setVisibility(View.VISIBLE);
				
				((TextView) findViewById(R.id.textViewQRId)).setText(R.string.szIPDomain);
				if (etDialog_TypeNow == etDialog_UID) {
					((TextView) alertLayout.findViewById(R.id.et_title)).setText(R.string.szIPDomain);					
				}
			}else if(currentProtocol  ==-2){
				// Unknown vendor digit or empty text hides the advanced section again.
				findViewById(R.id.disappear).setVisibility(View.GONE);
				((TextView) findViewById(R.id.textViewQRId)).setText(R.string.szQRID);
				if (etDialog_TypeNow == etDialog_UID) {
					((TextView) alertLayout.findViewById(R.id.et_title)).setText(R.string.szQRID);
				}
				
			}else if(currentProtocol  ==-1){
				findViewById(R.id.disappear).setVisibility(View.GONE);
				((TextView) findViewById(R.id.textViewQRId)).setText(R.string.szQRIPDomain);
				if (etDialog_TypeNow == etDialog_UID) {
					((TextView) alertLayout.findViewById(R.id.et_title)).setText(R.string.szQRIPDomain);
				}
			}
			// The alias hint is refreshed only while the title is empty.
			if (szAlias.isEmpty()) {
				if (szEvvidorLiveDemo.compareToIgnoreCase(s.toString()) == 0) {
					szAlias = szEvvidorLiveDemo;
				} else if( currentProtocol >= 0 && currentProtocol < 9) {
					// IDs give "qr." plus their first five characters upper-cased:
					// "abcdefghij0123456789" gives "qr.ABCDE"; shorter IDs use the whole text.
					szText = szText.toUpperCase();
					
					if (szText.length() < 5) {
						szAlias = "qr."+szText;
					} else {
						szAlias = "qr."+szText.subSequence(0, 5);
					}
				} else{
					// IP and domain entries use the text itself as the hint.
					szAlias = szText;
				}

				tvAlias.setHint(szAlias);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

	};

	TextWatcher mtextAliasTextWatcher = new TextWatcher() {

		// Recomputes the alias hint from the address field whenever the title changes and is
		// empty.
		public void afterTextChanged(Editable s) {
			TextView tvAlias = (EditText) findViewById(R.id.editTextTitle);
			String szAlias = tvAlias.getText().toString();
			String szText = ((EditText)findViewById(R.id.editTextQRID)).getText().toString();
			if (szAlias.isEmpty()) {
				if (szEvvidorLiveDemo.compareToIgnoreCase(szText) == 0) {
					szAlias = szEvvidorLiveDemo;
				} else if (szText.matches(regexAlias)  && !szText.matches(regex)) {
					// Text of letters, digits or asterisks that is not IPv4 gives "qr." plus up to
					// five upper-cased characters; a masked "ABCDE**********FGHIJ1" gives
					// "qr.ABCDE".
					if (szText.length() < 5) {
						szAlias = "qr."+szText.toUpperCase() ;
					} else {
						szAlias = "qr."+szText.toUpperCase().subSequence(0, 5);
					}
				} else{
					szAlias = szText;
				}

				tvAlias.setHint(szAlias);
				// While the title step is open, its input field shows the same hint.
				if(etDialog_TypeNow==etDialog_Title)
					((EditText) alertLayout.findViewById(R.id.et_value)).setHint(szAlias);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};
}
