/*
 * Asks the service in the background whether content changed since a given time, downloads the
 * category index when the answer is "true", and replies to the menu client with the state. The
 * reply's what is 1, arg2 echoes the requestId and obj holds the state string as returned.
 */
package com.solvelin.service;

import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class UpdateCheckTask extends AsyncTask
{
	final AppmoxService service;	
	private Messenger messenger;
	private int requestId;

	public UpdateCheckTask(AppmoxService service, Messenger messenger, int requestId)
	{
		this.service = service;
		this.messenger = messenger;
		this.requestId = requestId;
	}

	protected String checkUpdate(String... modifyTime)
	{
		String state = service.fetchState(modifyTime[0]);
		if(state.equals("true"))
		{
			String path = service.getApplicationContext().getFilesDir().getPath() + service.langDir;
			String url = "http://content.example/appmox/core/appmox/content/cat_index/0?lang=" + service.language;
			service.downloadContent("cat_index", path, url, 1);
		}
		return state;
	}

	protected void sendResult(String state)
	{
		super.onPostExecute(state);
		Message message = new Message();
		message.what = 1;
		message.arg2 = requestId;
		message.obj = state;
		try
		{
			messenger.send(message);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			// A dead client is removed from requests, so later check requests are ignored until it
			// registers again.
			service.requests.values().remove(messenger);
		}
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return checkUpdate((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		sendResult((String) result);
	}
}
