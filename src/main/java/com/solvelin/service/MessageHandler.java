/*
 * Dispatches client requests by what code. Codes 1 and 4 store or remove the message's replyTo
 * under a menu or content key in the service's requests. Codes 2 and 3 start an update check or a
 * content download only when the matching messenger is present, so a client must register first or
 * its request is dropped silently. Unknown codes go to the base Handler.
 */
package com.solvelin.service;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

class MessageHandler extends Handler
{
	final AppmoxService service;	
	MessageHandler(AppmoxService service)
	{
		this.service = service;
	}

	@Override
	public void handleMessage(Message message)
	{
		switch(message.what)
		{
		case 1: // Register a reply messenger (1 : menu, 2 : content).
			if(message.arg1 == 1)
			{
				service.requests.put("MenuMessenger", message.replyTo);
			}
			else if(message.arg1 == 2)
			{
				service.requests.put("ContentMessenger", message.replyTo);
			}
			break;
		case 2: // Check the menu for updates.
			Messenger menuMessenger = (Messenger)service.requests.get("MenuMessenger");
			if (menuMessenger != null)
			{
				Log.i("checkupdate", "msg time = " + message.obj);
				// arg2 and the timestamp string in obj are forwarded unchanged.
				service.startMenuTask(menuMessenger, message.arg2, (String)message.obj);
			}
			break;
		case 3: // Download a content file.
			Messenger contentMessenger = (Messenger)service.requests.get("ContentMessenger");
			if (contentMessenger != null)
			{
				service.startContentTask(contentMessenger, message.arg1, (String)message.obj);
			}
			break;
		case 4: // Unregister a reply messenger.
			if (message.arg1 == 1)
			{
				service.requests.remove("MenuMessenger");
			}
			else if (message.arg1 == 2)
			{
				service.requests.remove("ContentMessenger");
			}
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}

}
