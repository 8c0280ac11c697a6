/*
 * Handles messages with what 1 whose obj is the string "true" or "false": "true" reloads the menu
 * when it exists, and other what values go to the default Handler.
 */
package com.solvelin.appmox;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateResultHandler extends Handler {
	final AppMoxActivity activity;

	UpdateResultHandler(final AppMoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1:
			final String updateResult = (String) msg.obj;
			if (updateResult.equals("true")) {
				if (activity.menuComponent != null)
					activity.menuComponent.reloadMenu();
				// arg2 of 1 asks for a toast on either result; any other value keeps the result
				// silent.
				if (msg.arg2 == 1) {
					Toast.makeText(activity.getApplicationContext(),
							R.string.toast_update_success, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (updateResult.equals("false")) {
				if (msg.arg2 == 1) {
					Toast.makeText(activity.getApplicationContext(),
							R.string.toast_no_update, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
