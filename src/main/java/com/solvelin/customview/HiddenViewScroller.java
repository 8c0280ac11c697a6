/*
 * Advances the group's scroller each frame, copying its position into offsetX for orientation 0 or
 * offsetY otherwise, and reposts itself about every 16 ms. When scrolling stops it snaps to the
 * hidden or shown offset, clears animating, and relayouts.
 */
package com.solvelin.customview;

class HiddenViewScroller implements Runnable {
	final HiddenViewGroup group;
	
	HiddenViewScroller(HiddenViewGroup group) {
		this.group = group;
	}
	
	@Override
	public void run() {
		if(group.scroller.computeScrollOffset()) {
			if(group.orientation == 0) {
				group.offsetX = group.scroller.getCurrX();
			} else {
				group.offsetY = group.scroller.getCurrY();
			}
			
			group.handler.postDelayed(this, 16);
		} else {
			if(group.orientation == 0) {
				if(group.hidden) {
					group.offsetX = -group.getChildAt(0).getWidth();
				} else {
					group.offsetX = 0;
				}
			} else {
				if(group.hidden) {
					group.offsetY = group.getHeight() - group.edgeSize;
				} else {
					group.offsetY = 0;
				}
			}
			
			group.animating = false;
		}
		
		group.requestLayout();
	}
}
