package com.evvidor.KViewQR;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The about box: the given title over the app's name and version.
 */
public class AboutDialog_Alston extends Dialog {

	public AboutDialog_Alston(Context context, String title, String versionName) {
		super(context);
		setTitle(title);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.txtVersion)).setText(
				context.getString(R.string.app_name) + " " + versionName);
	}
}
