/*
 * Hosts a menu at child index 0 and content at index 1, and slides the content sideways to reveal
 * the menu. slideTo starts a Scroller animation and posts ScrollRunnable, which updates
 * contentOffset on each frame. onLayout then places the content at that offset. setMenuAndContent
 * must run before layout will place any children, and the first slideTo call fixes menuOffset and
 * scrollDistance.
 */
package com.solvelin.slidecomponent;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class SlideViewGroup extends ViewGroup implements SlideListener { 
    
    Scroller scroller;   
    public boolean isOpen;
    private boolean needsInit = true;
    Handler handler = new Handler();
    private Runnable scrollRunnable = new ScrollRunnable(this);
    private SlideMenu menu;
    private SlideContent content;
    
    /**
     * Width of the strip the content keeps on screen when open; the menu is laid out narrower by
     * this amount.
     */
    int menuOffset;
    int contentOffset;
    private int scrollDistance;
    
    public SlideViewGroup(Context context) {
        super(context);
        init();
    }
    
    public SlideViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SlideViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    } 
    
    private void init() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator(1.2f));
    }
      
    @Override 
    public void slideTo( int offSet, boolean isOpen) { 
         // The offset and scroll distance are fixed on the first call
         if (needsInit) { 
             // These are computed once from the current width, so a later size change or a
             // different offSet does not update them.
             menuOffset = offSet;
             scrollDistance = getWidth() - offSet;
             needsInit = false;            
             measure(getWidth(), getHeight());
         }
        
         this.isOpen = isOpen;
         if (isOpen) {
             scroller.abortAnimation();
             // Opening scrolls x from 0 to scrollDistance over 400 ms, for example from 0 to 400
             // on a view 480 wide with offSet 80.
             scroller.startScroll(0, 0, scrollDistance, 0, 400);
         } else {
             scroller.abortAnimation();
             scroller.startScroll(scrollDistance, 0, -scrollDistance, 0, 400); 
         }
         handler.post(scrollRunnable);
         requestLayout();
    }
    
    public void setMenuAndContent(SlideMenu menu, SlideContent content) {
        this.menu = menu;
        this.content = content;
        addView(menu.getView(), 0);
        addView(content.getView(), 1);
        contentOffset = 0;
        requestLayout();    
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) { 
        int width = r-l;
        int height = b-t;
        // Children are placed only after both the menu and the content have been added.
        if (getChildCount() == 2) {
            // The menu spans from the left edge to width minus menuOffset, which is exactly the
            // area the open content uncovers.
            getChildAt(0).layout(0, 0, width - menuOffset , height);
            getChildAt(1).layout(contentOffset, 0, width + contentOffset, height);
        }   
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i=0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (i == 0) {
                view.measure(widthMeasureSpec - menuOffset, heightMeasureSpec);
            } else {
                view.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
