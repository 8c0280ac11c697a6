/*
 * Handles messages on the content activity's thread. Message 2 reports the result of an update and
 * message 8 relays a request to the bound service, while every other message goes to Handler's
 * default handling.
 */
package com.solvelin.appmox;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

class ContentActivityHandler extends Handler {
	final ContentActivity activity;
	
	ContentActivityHandler(ContentActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// arg2 1 reloads the current fragment: arg1 1 reloads it only if it is an ArticleFragment,
		// arg1 2 or 3 only if it is a ContentFragment, and any other arg1 reloads nothing. arg2 0
		// shows a toast and clears loading. onUpdateFinished runs for every message 2, whatever
		// arg2 holds.
		case 2:
			if (msg.arg2 == 1) {
				if (msg.arg1 == 1) {
					Fragment fragment = activity.fragmentContainer.getCurrentFragment();
					if (fragment != null && fragment instanceof ArticleFragment)
						((ArticleFragment)fragment).reloadContent();	
				}
				else if (msg.arg1 == 2 || msg.arg1 == 3) {
					Fragment fragment = activity.fragmentContainer.getCurrentFragment();
					if (fragment != null && fragment instanceof ContentFragment)
						((ContentFragment)fragment).reload();	
				}
			}
			else if (msg.arg2 == 0) {
				Toast.makeText(activity.getApplicationContext(), R.string.toast_cannot_getdata, Toast.LENGTH_SHORT).show();
				activity.fragmentContainer.setLoading(false);
			}
			activity.onUpdateFinished();
			break;
		// Forwarded to the service as what 3 with the same arg1 and obj, and dropped while
		// unbound.
		case 8:
			if (activity.serviceMessenger != null) {
				Message message = new Message();
				message.what = 3;
				message.arg1 = msg.arg1;
				message.obj = msg.obj;
				Log.e("handleMessage", "msg.obj = "+msg.obj);
				try {
					activity.serviceMessenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
