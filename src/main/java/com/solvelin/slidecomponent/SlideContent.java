/*
 * Base class for the sliding panel's content. Subclasses build their view in initViews with
 * inflateLayout, and receive menu actions through onAction, which forwards them to handleAction.
 * It keeps the SlideListener so the content can ask its host to slide.
 */
package com.solvelin.slidecomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class SlideContent implements SlideCallback {
    protected Context context;
    private LayoutInflater inflater;
    protected View view;
    protected SlideListener listener;
    
    public SlideContent(Context context, SlideListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context); 
        this.listener = listener;
    }
    
    protected View inflateLayout(int layoutId) {
        // With no parent, the root's XML layout params are dropped, and the host supplies params
        // when it adds the view.
        return inflater.inflate(layoutId, null, false);
    }
    
    public abstract void initViews();
    
    public abstract void handleAction(String actionId, String[] notification, boolean titleChanged);
    
    @Override
    public void onAction(String actionId, String[] notification, boolean titleChanged) {
        handleAction(actionId, notification, titleChanged);
    }
    
    /**
     * Null until a subclass assigns view.
     */
    public View getView() {
        return view;
    }    
}
