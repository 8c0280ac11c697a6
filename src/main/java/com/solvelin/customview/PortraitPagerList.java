/*
 * Tilts each page of the pager around the Y axis, in proportion to how far its centre sits from
 * the centre of the page area. getChildStaticTransformation computes a clamped angle per child.
 * applyCameraTransform turns that angle into a Camera matrix with an edge or centre pivot.
 * initPortrait chooses the padding from the screen width and fixes the child height.
 */
package com.solvelin.customview;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

public class PortraitPagerList extends HorizontalPagerList {

	private Camera camera;
	
	
	public PortraitPagerList (Context context) {
        super (context);
        initPortrait();
    }

    public PortraitPagerList(Context context, AttributeSet attrs){
        super(context, attrs);
        initPortrait();
    }

	public PortraitPagerList(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initPortrait();
    }
	
	private int getChildCenter(View child) {
        // getScrollX is subtracted so the centre is in visible coordinates, which is what
        // getCurrentCenter returns.
        return ((child.getLeft() + child.getWidth()/2 - this.getScrollX()));
    }
	
	private void applyCameraTransform(View child, Transformation transformation, float angle){
		// Calculate the camera translation
        camera.save();
        final Matrix imageMatrix = transformation.getMatrix();
        final int imageWidth = child.getWidth();
        final int imageHeight = child.getHeight();
        // Angles within ±10 degrees get no rotation, and larger ones lose 10, so a clamped 46
        // turns only 36 degrees.
        camera.translate(0.0f, 0.0f, 10.0f);
        // Use angle to determine the camera rotation        
        if (angle > 10.0){
        	camera.rotateY(angle-10);
        }else if (angle < -10.0){
        	camera.rotateY(angle+10);
        }        		        
        camera.getMatrix(imageMatrix);
        camera.restore();
        // Use pre and post translations to set the pivot of the rotation
        if (angle > 10.0f){
	        // A positive angle pivots on the middle of the right edge, a negative one on the
	        // middle of the left edge, and a near-zero one on the centre.
	        imageMatrix.preTranslate(-imageWidth, -imageHeight/2);
	        imageMatrix.postTranslate(imageWidth, imageHeight/2);
        }else if (angle < -10.0f){
        	imageMatrix.preTranslate(0, -imageHeight/2);
	        imageMatrix.postTranslate(0, imageHeight/2);
        }else{
        	imageMatrix.preTranslate(-imageWidth/2, -imageHeight/2);
	        imageMatrix.postTranslate(imageWidth/2, imageHeight/2);
        }
	}
	
	private int getCurrentCenter(){
		// Equals edgePadding plus half of pageWidth. At 1080 px wide with padding 100, that is
		// 100+440=540.
		return edgePadding + ((screenWidth - edgePadding * 2)/2);
	}
	
	/**
     * Sets up the camera, the padding for the screen width and the child height.
     */
    public void initPortrait() {
    	setStaticTransformationsEnabled(true);
    	camera = new Camera();

    	// Below 480 px the padding is 20, from 480 up to 719 it is 50, and from 720 up it is 100.
    	if(screenWidth < 480){
    		edgePadding = 20;
    	}else if (screenWidth >= 480 && screenWidth < 720){
    		edgePadding = 50;
    	}else if (screenWidth >= 720){
    		edgePadding = 100;
    	}
    	
    	this.setPadding(edgePadding);
    	
    	// setPadding above has already recomputed pageWidth, so the height is 1.5 pages.
    	// heightMode 1 keeps attachView from replacing this height with the measured one.
    	childHeight = (int)(pageWidth * 1.5f);
    	this.heightMode = 1;
    }
    
    
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation){
        // Requests another draw of the child, so its angle keeps following the list's position.
        child.invalidate();

        int finalRotation = 0;
        float distance = 0;

        int childCenter = getChildCenter(child), visibleCenter = this.getCurrentCenter();
        
        
        transformation.clear();
        transformation.setTransformationType(Transformation.TYPE_MATRIX);

        // The centered child is not rotated
        if (childCenter == visibleCenter){
        	this.applyCameraTransform(child, transformation, 0);
        }else{
        	int rotationAngle = 46;
        	distance = visibleCenter - childCenter;
	        // At 1080 px, pageWidth is 880 and childSpace 10. The next page's centre is 1430, so
	        // the distance is -890, and -890/880*46 truncates to -46, which the clamp leaves at
	        // -46.
	        finalRotation = (int)(((float)distance / (pageWidth) ) * rotationAngle);        	
	        finalRotation = Math.abs(finalRotation) > rotationAngle ? (finalRotation > 0 ? rotationAngle : -rotationAngle) : finalRotation;
	        this.applyCameraTransform(child, transformation, finalRotation);
        }  
        return true;
    }
}
