/*
 * Callbacks for loaded content data with its description, and for the load status.
 */
package com.solvelin.appmox;

public interface ContentListener {
	public void onDataLoaded(boolean success, String[] description);
	public void onLoadStatus(boolean loaded);
}
