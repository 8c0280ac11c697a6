/*
 * Lays out a pair of children as a narrow edge strip beside a main child, and slides the pair to
 * hide or reveal the main child. addPair fixes the child order, which depends on orientation, so
 * setOrientation must be called before addPair. onMeasure gives one child edgeSize and the other
 * the rest. onLayout shifts both children by offsetX or offsetY. onToggled starts the Scroller and
 * posts scrollTask, which is built with this group, and marks the group as animating. The
 * package-visible fields let other classes in the package read and change this state.
 */
package com.solvelin.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class HiddenViewGroup extends ViewGroup implements OnToggleListener {
    
    private int childSize;
    private boolean firstLayout = true;
    Handler handler = new Handler();
    boolean hidden;
    int edgeSize;
    private Context context;
    private Runnable scrollTask = new HiddenViewScroller(this); 
    boolean animating;
    Scroller scroller;
    int offsetX, offsetY;
    static final int HORIZONTAL = 0;
    static final int VERTICAL = 1;
    
    int orientation = HORIZONTAL;
  
    // ======================== Constructor ========================

    public HiddenViewGroup(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }
 
    public HiddenViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HiddenViewGroup(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        scroller = new Scroller(context);
        // 40 density-independent pixels; at 480 dpi, 40*480/160 gives 120 px.
        edgeSize = (int)(40 * context.getResources().getDisplayMetrics().densityDpi/160f);
    }
    
    /**
     * Horizontally, bot is child 0 and is measured wide, while top is child 1, the edge strip.
     * Vertically, top is child 0 and is edgeSize tall, while bot is child 1 and fills the rest.
     */
    public void addPair(View top, View bot){
    	if (orientation == HORIZONTAL){
    		addView(bot, 0);    		
    		addView(top, 1);  
    	}else{
    		addView(top, 0);    		
    		addView(bot, 1);  
    	}
        this.requestLayout();
    }
    
    @Override
    public void onToggled(boolean hidden) {
        // A toggle is ignored while a slide is running or unless exactly two children exist,
        // because both branches read getChildAt(0) or getChildAt(1).
        if(!animating && getChildCount() == 2){
            this.hidden = hidden;
            
            if (orientation == HORIZONTAL){
	            childSize = getChildAt(0).getWidth();
	            
	            if (!this.hidden) {
	                // With a child 400 px wide, the shown state scrolls from -400 to 0 and the
	                // hidden state from 0 to -400, each over 500 ms.
	                offsetX = -getChildAt(0).getWidth();
	                scroller.startScroll(offsetX, 0, childSize, 0, 500);
	            }
	            else {
	                offsetX = 0;
	                scroller.startScroll(offsetX, 0, -childSize,  0, 500);
	            }
	        }else if (orientation == VERTICAL){
	        	// Vertically the slide spans child 1's height. Showing runs offsetY from that
	        	// height to 0, and hiding runs from 0 to it, each over 500 ms.
	        	childSize = this.getChildAt(1).getHeight();
	        	if (!this.hidden) {
	                offsetY = getChildAt(1).getHeight();
	                scroller.startScroll(0, offsetY, 0, -childSize, 500);
	            }
	            else {
	                offsetY = 0;
	                scroller.startScroll(0, offsetY, 0,  childSize, 500);
	            }
	        }
            
            animating = true;
            handler.post(scrollTask);
        }
    }
    
    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	if (orientation == HORIZONTAL){
	        // The hidden flag sets the start offset only on the first layout. Calling setHidden
	        // after that changes the flag but does not move the children.
	        if (firstLayout) {
	            if (hidden) {
	                offsetX = -this.getChildAt(0).getMeasuredWidth();
	            }
	            else {
	                offsetX = 0;
	            }
	            firstLayout = false;
	        }
	        
	        
	        int xOffset = offsetX;
	        for (int i = 0; i < getChildCount(); i++) {
	            View child = getChildAt(i);
	            child.layout(xOffset, 0, xOffset + child.getMeasuredWidth(), child.getMeasuredHeight());
	            xOffset += child.getMeasuredWidth();
	        }
    	}else if(orientation == VERTICAL){
    		if (firstLayout) {
	            if (hidden) {
	                // With a 1920 px height and a 120 px edge, child 1 is 1800 px tall. Hidden
	                // puts the strip at 1800–1920 and child 1 below the view.
	                offsetY = this.getChildAt(1).getMeasuredHeight();
	            }
	            else {
	                offsetY = 0;
	            }
	            firstLayout = false;
	        }
	        
	        
	        int yOffset = this.offsetY;
	        for (int i = 0; i < getChildCount(); i++) {
	            View child = getChildAt(i);
	            if (i==0){
	            	// Child 0 is an edgeSize-high strip at yOffset. After the increment below,
	            	// child 1 starts edgeSize lower and fills the remaining height.
	            	child.layout(0, yOffset, getWidth(), yOffset + edgeSize);
	            }else{
	            	child.layout(0, yOffset, getWidth(), yOffset+getHeight()-edgeSize);
	            }
	            yOffset += edgeSize;
	        }
    	}
        this.invalidate();
    }

    /**
     * @param widthMeasureSpec A value indicating how much width has been allocated to this layout.
     * @param heightMeasureSpec A value indicating how much height has been allocated to this layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ( getChildCount() == 2) {
        	if (orientation == HORIZONTAL){
	            // The subtraction binds before the OR. A 1080 px width with a 60 px edge gives
	            // children 1020 px and 60 px wide, whatever the parent's mode.
	            this.getChildAt(0).measure(MeasureSpec.getSize(widthMeasureSpec) - edgeSize | MeasureSpec.EXACTLY, heightMeasureSpec);
	            this.getChildAt(1).measure(edgeSize | MeasureSpec.EXACTLY, heightMeasureSpec);
        	}else if (orientation == VERTICAL){
	            this.getChildAt(0).measure(widthMeasureSpec, edgeSize | MeasureSpec.EXACTLY);
	            // As in the horizontal case, the subtraction binds first, so child 1 gets exactly
	            // the height minus edgeSize.
	            this.getChildAt(1).measure(widthMeasureSpec, MeasureSpec.getSize(heightMeasureSpec) - edgeSize |  MeasureSpec.EXACTLY);
        	}
        }
    }
    
    public void setHidden(boolean hidden){
    	this.hidden = hidden;
    }
    
    public void setOrientation(int orientation){
    	this.orientation = orientation;
    }
}
