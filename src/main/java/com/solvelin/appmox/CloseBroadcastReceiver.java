/*
 * On a "Close" broadcast, marks the detail activity's gallery as not showing and has its handler
 * run onGalleryClosed 300 ms later through message 3.
 */
package com.solvelin.appmox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CloseBroadcastReceiver extends BroadcastReceiver{
	final DetailActivity activity;

	CloseBroadcastReceiver(DetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("Close")) {
			activity.galleryShowing = false;
			activity.handler.sendEmptyMessageDelayed(3, 300);
		}
	}
	
}
