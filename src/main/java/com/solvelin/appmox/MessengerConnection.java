/*
 * Connects the content activity to a Messenger service. On connect it stores the service messenger
 * and sends message 1 with arg1 2 and the client messenger as replyTo, so the service can answer.
 * On disconnect it clears the messenger, so ContentActivityHandler drops message 8 until the next
 * connect.
 */
package com.solvelin.appmox;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class MessengerConnection implements ServiceConnection {
	final ContentActivity activity;
	
	MessengerConnection(ContentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.serviceMessenger = new Messenger(service);
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = 2;
		msg.replyTo = activity.clientMessenger;
		try {
			activity.serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceMessenger = null;
	}

}
