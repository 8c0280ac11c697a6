package com.solvelin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Touches are forwarded to the touched ZoomImageView, and each move decides whether the pager or
 * the image moves. gestureMode is 0 before any move, 1 for paging and 2 for the image.
 */
public class ScaleViewPagerList extends HorizontalPagerList {

	private int gestureMode, lastX;
	
	/**
     * Constructor.
     *
     * @param context Context - The context of the current state of the application.
     */
    public ScaleViewPagerList (Context context) {
        super (context);
        initScale();
    }

    /**
     * Constructor used when this view is created via XML.
     *
     * @param context Context - The context of the current state of the application.
     * @param attrs AttributeSet - The XML attributes.
     */
    public ScaleViewPagerList(Context context, AttributeSet attrs){
        super(context, attrs);
        initScale();
    }

    /**
     * Constructor used when this view is created via XML.
     *
     * @param context Context - The context of the current state of the application.
     * @param attrs AttributeSet - The XML attributes.
     */
	public ScaleViewPagerList(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initScale();
    }

	private void initScale(){
		// Pages fill the view with no edge padding, separated by 50 px.
		edgePadding = 0;
		this.setChildSpace(50);
		this.setPadding(edgePadding);
		this.setHeightMode(0);
	}
	
	/**
	 * Checks whether the touched page is shifted so that a move in the given direction should move the pager.
	 */
	private boolean canMovePage(int touchX){
		boolean result = true;
		if (touchedView!=null){
			int left = touchedView.getLeft();
			if (touchX > 0){
				// A rightward finger move pages only if the touched page already sits left of its
				// rest position, and a leftward move only if it sits right of it.
				result = left < edgePadding;
			}else if(touchX < 0){
				result = left > edgePadding;
			}else{
				result = false;
			}
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * 
     * Handle action touch DOWN event from child
     *
     * @param event MotionEvent - The DOWN event.
     */
	private void onChildTouchDown(MotionEvent event){
		gestureMode = 0;
		lastX = (int)event.getX();
		this.handleTouchDown(event);
		if (touchedView != null && touchedView instanceof ZoomImageView){
			((ZoomImageView)touchedView).initMatrices();
			((ZoomImageView)touchedView).onDragStart(event);
		}
	}
	
	/**
     * Handle action touch ACTION_POINTER_DOWN from child
     *
     * @param event MotionEvent - The POINTER_DOWN event.
     */
	private void onChildPointerDown(MotionEvent event){
		if (touchedView != null && touchedView instanceof ZoomImageView){
			((ZoomImageView)touchedView).onSecondPointerDown(event);
		}
	}
	
	/**
     * Handle action touch ACTION_POINTER_UP from child
     *
     * @param event MotionEvent - The POINTER_UP event.
     */
	private void onChildPointerUp(MotionEvent event){
		if (touchedView != null && touchedView instanceof ZoomImageView){
			((ZoomImageView)touchedView).onPointerUp(event);
		}
	}
	
	/**
     * Handle touch ACTION_MOVE event from child
     *
     * @param event MotionEvent - The MOVE event.
     */
	private void onChildMove(MotionEvent event){
		int newX = (int)event.getX(), distanceX = newX - lastX;
		if (this.touchedView != null && this.touchedView instanceof ZoomImageView){
			ZoomImageView child = (ZoomImageView) this.touchedView;
			if (event.getPointerCount() < 2){
				// While the image can still move that way, the pager moves only if the page is
				// displaced that way and the move exceeds 1 px; otherwise the image gets the move.
				// At the image's edge (an unzoomed image always is) the pager takes the move.
				if (!child.isAtEdge(distanceX)){
					if (this.canMovePage(distanceX) && (Math.abs(distanceX) > 1)){
						if (gestureMode != 1){
							gestureMode = 1;
							// Resetting the start at the switch to paging means the row starts
							// from where it is, not from the finger's earlier travel over the
							// image.
							setStartTouchX(newX);
						}
						this.handleTouchMove(event);
					}else{
						gestureMode = 2;
						child.onTouchMove(event);
					}
				}else {
					if (Math.abs(distanceX) > 1){
						if (gestureMode != 1){
							gestureMode = 1;
							setStartTouchX(newX);						
						}
						this.handleTouchMove(event);
					}
				}
			}else{
				// Two or more fingers always go to the image.
				gestureMode = 2;
				child.onTouchMove(event);
			}	
		}
		
		// Keeping lastX current makes distanceX a per-event delta.
		this.lastX = newX;
	}
	
	/**
     * Handle action touch UP event from child
     *
     * @param event MotionEvent - The UP event.
     */
	private void onChildTouchUp(MotionEvent event){
		if (touchedView != null && touchedView instanceof ZoomImageView){
			((ZoomImageView)touchedView).startFling();
		}
		
		// The pager only handles the up event when the gesture was paging, so taps are not
		// reported from here.
		if (gestureMode == 1){
			final int velocity = this.computeXVelocity(event);
			
			if (touchedView != null){
				int left = touchedView.getLeft();
				// When the fling points back toward the page's rest position, dropping the tracker
				// makes handleTouchUp read zero velocity and snap instead of flinging.
				if (left > edgePadding && velocity < 0){
					this.releaseVelocityTracker();
				}else if (left < edgePadding && velocity > 0){
					this.releaseVelocityTracker();
				}
			}
			this.handleTouchUp(event);
		}
	}
	
	@Override
	protected void attachView(View child, int pos) {
        ViewGroup.LayoutParams p = child.getLayoutParams();

        if (p == null) {
        	if (heightMode == 0){
        		childHeight = this.getMeasuredHeight();
        	}
            p = new ViewGroup.LayoutParams(
            				ViewGroup.LayoutParams.FILL_PARENT, 
            				ViewGroup.LayoutParams.FILL_PARENT
        					);
        }

        int index = -1;

        if (pos == 1) {
            index = 0;
        }

        // Every child is sized to the whole view, overriding the childHeight chosen above and the
        // pageWidth.
        childHeight = this.getMeasuredHeight();
        pageWidth = this.getMeasuredWidth();
        
        child.setDrawingCacheEnabled(true);
        addViewInLayout(child, index, p, true);        
        child.measure(pageWidth | MeasureSpec.EXACTLY, childHeight | MeasureSpec.EXACTLY);
    }

	@Override
    public boolean onTouchEvent(MotionEvent event){
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN){
			this.onChildTouchDown(event);
        }else if (action == MotionEvent.ACTION_POINTER_DOWN){
        	this.onChildPointerDown(event);
        }else if (action == MotionEvent.ACTION_POINTER_UP){
        	this.onChildPointerUp(event);
        }else if (action == MotionEvent.ACTION_MOVE){
        	this.onChildMove(event);
        }else if (action == MotionEvent.ACTION_UP){
        	this.onChildTouchUp(event);
        }

        return true;
    }
}
