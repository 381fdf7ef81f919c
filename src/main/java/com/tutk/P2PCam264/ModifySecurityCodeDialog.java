/*
 * Builds an alert dialog that shows the modify_security_code layout as its body and the given
 * camera name as its title.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evvidor.KViewQR.R;

public class ModifySecurityCodeDialog extends AlertDialog
{

	protected ModifySecurityCodeDialog(final Context context, final String cameraName)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout's root layout parameters are ignored.
		View vw = inflater.inflate(R.layout.modify_security_code, null);
		
		setView(vw);
		setTitle(cameraName);
		
	}
}
