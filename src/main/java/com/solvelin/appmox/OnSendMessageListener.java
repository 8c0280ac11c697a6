/*
 * Callers pass a request type and a content string, e.g. "article" and an article name.
 */
package com.solvelin.appmox;

public interface OnSendMessageListener {
	public void onSendMessage(String type, String content);
}
