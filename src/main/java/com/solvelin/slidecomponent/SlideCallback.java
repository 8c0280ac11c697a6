package com.solvelin.slidecomponent;

/**
 * Delivers a menu action by id, with extra strings and the slide state.
 */
public interface SlideCallback {
    public void onAction(String actionId, String[] notification, boolean isSlideOpen); 
}
