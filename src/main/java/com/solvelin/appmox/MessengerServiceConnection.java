/*
 * Links AppMoxActivity to a bound service through Messengers. On connect, the binder is wrapped
 * and stored on the activity, then one message is sent with the activity's replyMessenger as
 * replyTo so the service can answer. On disconnect, serviceMessenger is cleared.
 */
package com.solvelin.appmox;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class MessengerServiceConnection implements ServiceConnection {
    final AppMoxActivity activity;

    MessengerServiceConnection(final AppMoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder serviceBinder) {
        activity.serviceMessenger = new Messenger(serviceBinder);

        // what 1, arg1 1, arg2 0; no target Handler is needed since the Messenger delivers it.
        final Message internalHandlerMessage = Message.obtain(null, 1, 1, 0);

        internalHandlerMessage.replyTo = activity.replyMessenger;
        try {
            activity.serviceMessenger.send(internalHandlerMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName arg0) {
        activity.serviceMessenger = null;
    }
}
