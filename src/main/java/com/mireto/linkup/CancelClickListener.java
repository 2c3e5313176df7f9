/*
 * Negative-button handler for the update dialog; it does nothing beyond the dialog's own
 * dismissal.
 */
package com.mireto.linkup;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{
	final linkup activity;

	CancelClickListener(linkup activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

	
}
