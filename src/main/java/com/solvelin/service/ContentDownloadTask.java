/*
 * Downloads one content XML file off the main thread and reports the outcome to a client
 * Messenger. The background step picks a local folder and a URL from contentType, refuses ids that
 * would resolve outside that folder, and hands the work to the service's downloadFile. The
 * UI-thread step then sends a reply carrying the type and a success flag, and drops a client whose
 * Messenger fails from the service's shared requests.
 */
package com.solvelin.service;

import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;

class ContentDownloadTask extends AsyncTask
{
	final AppmoxService service;	
	private Messenger messenger;
	int contentType;
	
	public ContentDownloadTask(AppmoxService service, Messenger messenger, int contentType)
	{
		this.service = service;
		this.messenger = messenger;
		this.contentType = contentType;
	}

	protected File download(String... id)
	{
		String name = id[0];
		String path = "";
		String url = "";
		
		// Content type: 1 : article, 2 : gallery, 3 : product.
		switch(contentType)
		{
		case 1:
			path = service.getApplicationContext().getFilesDir() + service.langDir + "/content/article";
			url = "http://content.example/appmox/core/appmox/content/articles/" + name;
			break;
		case 2:
			path = service.getApplication().getFilesDir() + service.langDir + "/content/gallery";
			url = "http://content.example/appmox/core/appmox/content/galleries/" + name;
			break;
		case 3:
			path = service.getApplicationContext().getFilesDir() + service.langDir + "/content/product";
			url = "http://content.example/appmox/core/appmox/product/products/" + name;
			break;
		default:
			break;
		}
		// An id such as "../x" canonicalises outside path, so it is refused here and reported like
		// any failed download.
		if (!isWithinDirectory(new File(path), new File(path, name + ".xml")))
		{
			return null;
		}
		return service.downloadFile(name, path, url);
	}

	private static boolean isWithinDirectory(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops a sibling such as ".../articles" from matching the base
			// ".../article".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	protected void reportResult(File file)
	{
		// what 2 marks a content reply; arg2 is 1 when a file came back and 0 when download
		// returned null.
		Message message = new Message();
		message.what = 2;
		message.arg1 = contentType;
		if(file == null)
		{
			message.arg2 = 0;
		}
		else
		{
			message.arg2 = 1;
		}
		try
		{
			messenger.send(message);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			service.requests.values().remove(messenger);
		}
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return download((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		reportResult((File) result);
	}
}
