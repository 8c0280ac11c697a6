/*
 * Steps the pager's animation once per handler post: samples its matrix, takes the x translation
 * as listLeft, relayouts, and reposts until the animation has ended, then makes targetItem the
 * currentItem. Does nothing while animation is null.
 */
package com.solvelin.customview;

import android.view.animation.AnimationUtils;

class PagerScrollRunnable implements Runnable {
	final HorizontalPagerList pager;
	
	PagerScrollRunnable(HorizontalPagerList pager) {
		this.pager = pager;
	}
	
	@Override
	public void run() {
		if(pager.animation != null) {
			pager.animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), pager.transformation);
					
			pager.matrix = pager.transformation.getMatrix();
			pager.matrix.getValues(pager.matrixValues);
			
			pager.listLeft = (int) pager.matrixValues[2];
			
			pager.requestLayout();
			
			if(!pager.animation.hasEnded()) {
				pager.handler.post(this);
			} else {
				pager.currentItem = pager.targetItem;
			}
		}
	}
}
