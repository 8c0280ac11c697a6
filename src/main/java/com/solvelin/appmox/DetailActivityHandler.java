/*
 * Calls the detail activity's onGalleryClosed on message 3, which CloseBroadcastReceiver posts,
 * and ignores every other message.
 */
package com.solvelin.appmox;

import android.os.Handler;
import android.os.Message;

class DetailActivityHandler extends Handler{
	final DetailActivity activity;
	
	DetailActivityHandler(DetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			activity.onGalleryClosed();
			break;
		default:
			break;
		}
	}
}
