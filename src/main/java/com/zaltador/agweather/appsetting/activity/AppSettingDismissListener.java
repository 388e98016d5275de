/*
 * Dialog button listener for the settings screen whose only action, for any button pressed, is to
 * dismiss the dialog.
 */
package com.zaltador.agweather.appsetting.activity;

import android.content.DialogInterface;

class AppSettingDismissListener 	implements DialogInterface.OnClickListener {
	
	final AppSettingActivity appSettingActivity;
	
	AppSettingDismissListener(AppSettingActivity appSettingActivity){
		this.appSettingActivity=appSettingActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
