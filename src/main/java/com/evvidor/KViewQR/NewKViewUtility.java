package com.evvidor.KViewQR;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helpers shared by the device screens and the push classes: the push-event preferences file and
 * two plain message dialogs.
 */
public class NewKViewUtility {

	/**
	 * The file that keeps "pushEventUidList" and, per UID, "<uid>.on" and "<uid>update".
	 */
	static public SharedPreferences getSharedPreferencesFilePushEvent(Context context) {
		return context.getSharedPreferences(
				"SharedPreferencesFilePushEvent", Context.MODE_PRIVATE);
	}

	/**
	 * Shows szMessage with an OK button that closes the box.
	 */
	static public void dlgMessageBox(Context context, String szMessage) {
		new AlertDialog.Builder(context)
			.setMessage(szMessage)
			.setPositiveButton(R.string.szOK, null)
			.show();
	}

	/**
	 * Shows a titled message with one button, labelled btnText, that closes it.
	 */
	static public void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnText) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(btnText, null)
			.show();
	}
}
