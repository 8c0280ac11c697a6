/*
 * Makes a ZoomImageView respond to its own touches by sending each masked action to the matching
 * ZoomImageView handler. It returns true for every event so the rest of the gesture is still
 * delivered.
 */
package com.solvelin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScaleImageView extends ZoomImageView{

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public ScaleImageView(Context context) {
        super(context);
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event){
        // Masking strips the pointer index, so a second finger's down and up events match the
        // POINTER cases.
        switch(event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN: {
            	// Matrices are initialized before onDragStart on every new gesture, the same order
            	// that ScaleViewPagerList uses for its touched child.
            	this.initMatrices();
            	this.onDragStart(event);
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
            	this.onSecondPointerDown(event);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
            	this.onTouchMove(event);
            }
            break;

            case MotionEvent.ACTION_UP: {
            	this.onTouchEnd(event);
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
            	this.onPointerUp(event);
            }
            break;
            	
        }
        return true;
    }
}
