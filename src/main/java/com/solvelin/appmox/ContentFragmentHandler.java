/*
 * Runs fragment work on its thread: message 6 starts an XmlLoadTask with the String array in obj,
 * and message 7 reapplies the current style, rebuilding the layout and reloading.
 */
package com.solvelin.appmox;

import android.os.Handler;
import android.os.Message;

class ContentFragmentHandler extends Handler {
	final ContentFragment fragment;
	ContentFragmentHandler(ContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void handleMessage(Message message) {
		switch(message.what) {
        case 6:
        	String[] data = (String[])message.obj;
        	new XmlLoadTask(fragment).execute(data);
        	break;
        case 7:
        	fragment.setStyle(fragment.style);
        	break;
        default:
        	super.handleMessage(message);
		}
	}
}
