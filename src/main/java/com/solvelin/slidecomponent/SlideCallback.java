package com.solvelin.slidecomponent;

/**
 * Delivers a menu action by id, with extra strings and whether the chosen title changed.
 */
public interface SlideCallback {
    public void onAction(String actionId, String[] notification, boolean titleChanged); 
}
