/*
 * Jumps the pager without animation so requestedItem's page starts edgePadding from the left, then
 * relayouts.
 */
package com.solvelin.customview;

class PagerLayoutRunnable implements Runnable {
	final HorizontalPagerList pager;
	
	PagerLayoutRunnable(HorizontalPagerList pager) {
		this.pager = pager;
	}
	
	@Override
	public void run() {
		pager.listLeft = pager.edgePadding - (pager.pageWidth + pager.childSpace) * pager.requestedItem;
		pager.requestLayout();
	}
}
