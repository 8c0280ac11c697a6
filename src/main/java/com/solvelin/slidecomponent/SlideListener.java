/*
 * Lets content ask its host to slide to an offset, open or closed.
 */
package com.solvelin.slidecomponent;

public interface SlideListener {
    public void slideTo(int offSet, boolean isOpen);
}
