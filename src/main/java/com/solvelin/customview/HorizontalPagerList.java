package com.solvelin.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Items are pageWidth wide with childSpace between them, and listLeft positions the whole row.
 * Item n is centred when listLeft = edgePadding - (pageWidth + childSpace) * n.
 */
public class HorizontalPagerList extends AdapterView { 

	protected int childSpace, 
				  edgePadding, 
				  screenWidth,
				  listLeft,
				  pageWidth, 
				  firstItemPos, 
				  childHeight, 
				  lastItemPos, 
				  currentItem;
	Handler handler = new Handler();
	float[] matrixValues = new float[9];
	Matrix matrix;
	Transformation transformation;
	private final LinkedList recycledViews = new LinkedList();
	protected View touchedView;
	private Adapter adapter;
	/**
	 * The first attached child is laid out at listLeft + scrollOffset, so this tracks the width of
	 * items before it that are not attached.
	 */
	private int scrollOffset;
	private VelocityTracker velocityTracker;
	private int startTouchX;
	private int startOffset;
	private float lastTouchX;
	/**
	 * 0 means touched down, 1 means dragging, and 2 means a tap (movement of 5 px or less). An up
	 * from 0 or 2 is a tap.
	 */
	private int touchState;
	int targetItem;
	private Scroller scroller;
	private Runnable animationTask = new PagerScrollRunnable(this); 
	Animation animation;
	private boolean layoutRequested;
	private Runnable currentItemTask = new PagerLayoutRunnable(this);
	int requestedItem = 0;
	private OnItemClickListener itemClickListener;
	protected int heightMode = 0;
	
	
	/**
     * Constructor.
     *
     * @param context Context - The context of the current state of the application.
     */
    public HorizontalPagerList (Context context) {
        super (context);
        init (context);
    }

    /**
     * Constructor used when this view is created via XML.
     *
     * @param context Context - The context of the current state of the application.
     * @param attrs AttributeSet - The XML attributes.
     */
    public HorizontalPagerList(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Constructor used when this view is created via XML.
     *
     * @param context Context - The context of the current state of the application.
     * @param attrs AttributeSet - The XML attributes.
     */
    public HorizontalPagerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	

	private int childWidth(View child) {
        return child.getMeasuredWidth();
    }

    /**
     * Adds views on the right while there is room for them.
     *
     * @param right int - The right edge of the views already placed.
     * @param listOffset int - The horizontal offset applied to that edge.
     */
    private void fillRight(int right, int listOffset) {

        // lastItemPos starts at -1, so the first fill begins at item 0.
        while (right + listOffset < getWidth() && lastItemPos < adapter.getCount() - 1) {

            lastItemPos++;

            final View newRightChild = adapter.getView(lastItemPos, getCacheView(), this);
            // Position 0 appends the view at the end.
            attachView(newRightChild, 0);

            right += childWidth(newRightChild) + childSpace;
        }

    }

    
    private void init(Context context){
    	this.scroller = new Scroller(context);
    	this.childSpace = 10;
    	this.edgePadding = 50;
    	this.currentItem = 0;
    	this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    	// For a 720 px screen: pageWidth is 620 and childHeight is 930.
    	this.pageWidth = screenWidth - edgePadding *2;
        this.childHeight = pageWidth*3/2;
        this.lastItemPos = -1;
        this.listLeft = edgePadding;
        this.transformation = new Transformation();
    }
    
    private int childLeft(View child){
    	return child == null ? 0 : child.getLeft();
    }
    
    private void fillLeft(int left, int listOffset){
    	// Each prepended item shifts scrollOffset left by its width plus spacing, so the existing
    	// children keep their screen positions.
    	while (left + listOffset > 0 && firstItemPos > 0){
    		this.firstItemPos--;
    		final View child = adapter.getView(firstItemPos, getCacheView(), this);
            attachView(child, 1);
            
            int offset = childWidth(child) + childSpace;
            left -= offset;
            scrollOffset -= offset;
    	}
    }

    private int childRight(View leftChild) {
        return leftChild.getLeft() + childWidth(leftChild);
    }
    
    
    /**
     * Lay the child views at appropriate positions.
     */
    private void layoutChildren() {
    	// Children are centred vertically: with a measured height of 1000 and childHeight 930,
    	// they sit at 35.
    	int childLeft = listLeft + scrollOffset, pos = (getMeasuredHeight()-childHeight)/2;
        final int count = getChildCount();

    	for (int i = 0; i < count; i++){
            View child = getChildAt(i);
            final int w = childWidth(child);
            child.layout(childLeft, pos, childLeft + w, pos + child.getMeasuredHeight());
            childLeft += w + childSpace;
        }
    }
    
    private void fillBothSides(int listOffset) {
        // This needs at least one attached child; onLayout only calls it when the count is
        // nonzero.
        fillRight(childRight(getChildAt(getChildCount() - 1)), listOffset);
        fillLeft(childLeft(getChildAt(0)), listOffset);
    }

    private void recycleOffscreen(int listOffset){
    	int count = getChildCount();
        // At least one child is always kept attached. Removing from the left adds to scrollOffset
        // so the remaining children don't move.
        if (count > 1){
        	View leftChild = getChildAt(0);
        	while (leftChild != null && childRight(leftChild) + listOffset < 0 ){
        		removeViewInLayout(leftChild);
        		count--;
        		recycledViews.addLast(leftChild);
        		firstItemPos++;
        		scrollOffset += childWidth(leftChild) + childSpace;

                leftChild = count > 1 ? getChildAt(0) : null;
        	}
        }
        
        if (count > 1) {
            View rightChild = getChildAt(count - 1);

            while (rightChild != null && childLeft(rightChild) + listOffset > getWidth()){
                removeViewInLayout(rightChild);
                count--;
                recycledViews.addLast(rightChild);
                lastItemPos--;

                rightChild = count > 1 ? getChildAt(count - 1) : null;
            }
        }
    }
    
    private View getCacheView(){
    	if (recycledViews.size() > 0){
    		return (View)recycledViews.removeFirst();
    	}else{
    		return null;
    	}
    }
    
    /**
     * Snap the view to the item we're on now (ie: if you're between items, it will snap you to nearest item based on
     * midway point).
     */
    public void snapToItem() {
    	// With edgePadding 50, pageWidth 620, childSpace 10 and item 2, pos is -1210. Being off by
    	// more than half a page snaps to the neighbouring item.
    	int pos = edgePadding - (pageWidth + childSpace) * currentItem;

        if (listLeft > pos + (pageWidth / 2)) {
        	scrollToItem(currentItem -1);
        }else if (listLeft < pos - (pageWidth / 2)) {
        	scrollToItem(currentItem +1);
        }else{
            scrollToItem(currentItem);
        }
    }

    public void handleTouchDown(MotionEvent event){
    	float eventX = event.getX();
    	
    	// A tracker is obtained once per gesture and released after a drag ends.
    	if (velocityTracker == null){
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
    	}

        if (!scroller.isFinished())
            scroller.abortAnimation();

        this.lastTouchX = eventX;

        //Determine where to start movement from (takes items positioning into account).
        this.startTouchX = (int) eventX;
        this.touchState = 0;

        // After a layout this equals listLeft, so a move sets left = listLeft at down plus the
        // finger's travel.
        this.startOffset = childLeft(getChildAt(0)) - scrollOffset;

        this.touchedView = getCurrentView();
    }
    
    protected void attachView(View child, int pos) {
        ViewGroup.LayoutParams p = child.getLayoutParams();

        if (p == null) {
        	// heightMode 0 takes the view's measured height; any other mode keeps childHeight.
        	if (heightMode == 0){
        		childHeight = this.getMeasuredHeight();
        	}
            p = new ViewGroup.LayoutParams(pageWidth, childHeight);
        }

        int index = -1;

        // Position 1 inserts the view at the front; any other position appends it.
        if (pos == 1) {
            index = 0;
        }

        child.setDrawingCacheEnabled(true);
        child.measure(pageWidth | MeasureSpec.EXACTLY, childHeight | MeasureSpec.EXACTLY);

        addViewInLayout(child, index, p, true);

    }
    
    /**
     * Checks we can actually scroll left or right (ie: we're not at the start/end, both movements should return true
     * if we're in the middle (of course)).
     *
     * @param rightSpeed int - The amount the user is moving, and the direction, -ve is to the left, +ve to the right.
     * @return boolean - true if we can scroll in the given direction, false otherwise.
     */
    public boolean canScroll(int rightSpeed) {
        final int count = getChildCount();

        // rightSpeed is positive when the finger moves left. The row may move right unless the
        // first item is already at edgePadding, and left unless the last item's right edge already
        // reaches width - edgePadding.
        if (((firstItemPos != 0 || childLeft(getChildAt(0)) < edgePadding) || rightSpeed >= 0) &&
        	((lastItemPos != adapter.getCount() - 1 || childRight(getChildAt(count - 1)) > getWidth() - edgePadding) || rightSpeed <= 0)) {

           return true;
        }
        return false;
    }
    
    public void releaseVelocityTracker(){
    	if (velocityTracker != null){
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    /**
     * Scrolls to the specified item (centered on screen).
     *
     * @param newItem int - The item to center on screen.
     */
    public void scrollToItem(int newItem) {
    	int pos = edgePadding - (pageWidth + childSpace) * newItem;
    	targetItem = newItem;
    	animation = new TranslateAnimation(listLeft, pos, 0, 0);
        // One page of travel takes 400 ms, e.g. 310 px with pageWidth 620 takes 200 ms. Zero
        // distance gives a zero duration.
        int duration =(int) ((float) Math.abs(pos - listLeft)/ (float)pageWidth * 400);
        animation.setDuration(duration);
        
        if(newItem!=currentItem)
        	animation.setInterpolator(new DecelerateInterpolator(1.0f));
        // initialize resolves the from/to values. With absolute coordinates, the sizes passed here
        // do not matter.
        animation.initialize(1, 1, 1, 1);
        animation.start();

        handler.postDelayed(animationTask, 10);

    }
    
    /**
     * Handles touch movement events
     *
     * @param event MotionEvent - The event representing the touch.
     */
    public void handleTouchMove(MotionEvent event) {

        final float eventX = event.getX();

        final int newScrollSpeed = (int) (this.lastTouchX - eventX);

        // A move of 5 px or less since the last accepted move counts toward a tap.
        if (Math.abs(newScrollSpeed) > 5) {
            touchState = 1;

            if (canScroll(newScrollSpeed)) {
                lastTouchX = eventX;
                if (velocityTracker != null){
                    velocityTracker.addMovement(event);
                }
                int left = (int) (eventX + startOffset - startTouchX);
                // Set a firm left/right boundary.
                if (firstItemPos == 0 && left > edgePadding) {
                    left = edgePadding;
                } else
                    if (lastItemPos == adapter.getCount() - 1 && left <= edgePadding - (pageWidth + childSpace) * lastItemPos) {
                	left = edgePadding - (pageWidth + childSpace) * lastItemPos;
                }
                listLeft = left;

                requestLayout();

            }
        } else
            if (touchState != 1) {
            touchState = 2;
        }
    }

    /**
     * Handles up events - ie: snapping, triggering touch event listeners.
     *
     * @param event MotionEvent - The current UP event, or the Event that caused the snap (in a fling situation)
     */
    public void handleTouchUp(MotionEvent event) {
        if (touchState == 1) {
            final int velocity = computeXVelocity(event);

            // A fling faster than 400 px/s to the right goes to the previous item, and one to the
            // left goes to the next item.
            if (velocity > 400 && currentItem > 0) {
            	scrollToItem(currentItem - 1);
            } else
                if (velocity < -400 && currentItem < (adapter.getCount() - 1)) {
            	scrollToItem(currentItem + 1);
            } else {
                snapToItem();
            }

            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        } else
            if (touchState != 1){
        	if(itemClickListener != null){
                itemClickListener.onItemClick(this, touchedView, currentItem, 0);
        	}
        }
    }
    
    /**
     * Compute the current velocity for the touchmove (in pixels per second).
     *
     * @param event MotionEvent - The UP event.
     * @return int - The x velocity.
     */
    public int computeXVelocity(MotionEvent event) {

        int result = 0;
        if (velocityTracker != null){
            velocityTracker.addMovement(event);
            // The 1000 unit gives velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            result = (int)velocityTracker.getXVelocity();
        }
    	return result;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Gets the view that is currently focused.
     *
     * @return View - The currently focused view.
     */
    public View getCurrentView() {
    	// Picks the attached child that shows currentItem.
    	return getChildAt(currentItem - firstItemPos);
    }

    @Override
    public View getSelectedView() {
        throw new UnsupportedOperationException("Not supported");
    }
    
    public String getTestData() {
    	String x = "";
    	x += "Child Num: " +this.getChildCount();
    	x += "\nmFirstItemPos: " + firstItemPos;
    	x += "\nmLastItemPos: " + lastItemPos;
    	x += "\nListLeft: " + listLeft;
    	x += "\nListLeftOffset:" + scrollOffset;
    	x += "\nChild Left: " + childLeft(this.getChildAt(0));
        return x;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter!=null){

            if (layoutRequested){
            	
                if (getChildCount() == 0){
                	fillRight(listLeft, 0);
                }else{
                	
                	// This is the gap between where the first child should be and where it was
                	// last laid out. Recycling and filling are measured against that target.
                	int offset = listLeft + scrollOffset - childLeft(getChildAt(0));

                    recycleOffscreen(offset);
                    fillBothSides(offset);
                }
            }
        
            // The flag is cleared even when no fill ran.
            layoutRequested = false;

            layoutChildren();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN){
        	handleTouchDown(event);
        }else if ((action == MotionEvent.ACTION_MOVE)) {
        	handleTouchMove(event);
        }else if ((action == MotionEvent.ACTION_UP)) {
        	handleTouchUp(event);
        }
 
        return true;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Every layout request marks the children for recycling and refilling in onLayout.
        layoutRequested = true;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        
        //Clear out the old views so the control is redrawn, and start again from the first item
        removeAllViewsInLayout();
        recycledViews.clear();
        firstItemPos = 0;
        lastItemPos = -1;
        scrollOffset = 0;
        currentItem = 0;
        listLeft = edgePadding;
        requestLayout();
    }
    
    /**
     * Set the space between the children.
     *
     * @param space int - The space, in pixels between the child items.
     */
    public void setChildSpace(int space) {
        this.childSpace = space;
    }

    /**
     * Sets the centered view.
     *
     * @param pos int - The position of the view to set as the centered view.
     */
    public void setCurrentView(int pos) {
        this.currentItem = pos;

        this.requestedItem = pos;
        // requestedItem is stored for currentItemTask, which runs 100 ms later.
        handler.postAtTime(currentItemTask, SystemClock.uptimeMillis() + 100);
    }
    
    public void setHeightMode(int mode){
    	this.heightMode = mode;
    }
    
    /**
     * Sets the click listener for items in the list.
     *
     * @param listener OnItemClickListener - The listener for item clicks.
     */
	@Override
	public void setOnItemClickListener(OnItemClickListener listener){
    	super.setOnItemClickListener(listener);
    	this.itemClickListener = listener;
    }

    public void setPadding(int padding) {

        this.edgePadding = padding;
        this.listLeft = edgePadding;
        // Page width is derived from the screen width, not the view width.
        this.pageWidth = screenWidth - edgePadding*2;
        this.requestLayout();
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }
    
    public void setStartTouchX(int startTouchX){
    	this.startTouchX = startTouchX;
    }
}
