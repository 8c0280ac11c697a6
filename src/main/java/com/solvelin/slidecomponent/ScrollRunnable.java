/*
 * Animates the owning group's slide: each run copies the scroller's current x into contentOffset
 * and reposts itself 2 ms later until the scroll finishes, then relays out.
 */
package com.solvelin.slidecomponent;

class ScrollRunnable implements Runnable {
    final SlideViewGroup owner;
    ScrollRunnable(SlideViewGroup owner) { 
        this.owner = owner;
    }

    @Override
    public void run() {
        // Step the scroll animation, snapping to the final position when done
        if (owner.scroller.computeScrollOffset()) { 
            owner.contentOffset = owner.scroller.getCurrX();
            owner.handler.postDelayed(this, 2L);
        } else {
            if (owner.isOpen) { 
                // Open snap: width 480 with menuOffset 80 rests the content at 400.
                owner.contentOffset = (owner.getWidth() - owner.menuOffset);
            } else {
                owner.contentOffset = 0;
            }
        } 
        owner.requestLayout();
    }
}
