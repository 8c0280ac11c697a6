/*
 * Callback that receives a boolean hidden state when notified.
 */
package com.solvelin.customview;

public interface OnToggleListener {
	public void onToggled(boolean hidden);
}
