/*
 * Base class for the menu panel. Subclasses build their view in initViews with inflateLayout, and
 * may send actions through the SlideCallback, which stays null with the one-argument constructor.
 */
package com.solvelin.slidecomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class SlideMenu {
    protected Context context;
    private LayoutInflater inflater; 
    protected View view;
    protected SlideCallback callback;
    
    public SlideMenu(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    public SlideMenu(Context context, SlideCallback callback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }
    
    public abstract void initViews();
    
    protected View inflateLayout(int layoutId) {
        // Inflation has no parent, so the root's XML layout params are ignored.
        return inflater.inflate(layoutId, null, false);
    }   
    
    public View getView() {
        return view;
    }
}
