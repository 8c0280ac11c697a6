/*
 * Draws every non-null drawable in frames on each pass and rotates which drawable is active. On
 * the first draw, each drawable is cropped to the view's aspect ratio. When the current drawable
 * reports isFinished(1), the view moves to the next index, or a random one when shuffle is set,
 * and starts it. Because onDraw ends with invalidate(), drawing repeats continuously. Calling
 * setFirstDraw(true) makes the next draw redo the cropping.
 */
package com.solvelin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class AnimateImageView extends View{
	
	private SequenceAnimationDrawable[] frames = new SequenceAnimationDrawable[1];
    private boolean firstDraw = true;
    private int currentIndex = 0;
    private boolean shuffle = false;
    private Context context;

	public AnimateImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
	}
 
	public AnimateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public AnimateImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Crops each frame to a centred window of the view's aspect ratio and passes it to fitRect
	 * together with the view size. For a 1080x1920 view (ratio 0.5625), a 1000x1000 frame keeps
	 * its full height: width (int)(1000*0.5625)=562 and left (1000-562)/2=219. A 500x2000 frame
	 * keeps its full width: height (int)(500/0.5625)=888 and top (2000-888)/2=556.
	 */
	private void layoutFrames(){
		final float viewAR = (float)getWidth()/getHeight();
        // Crop size carries over to a frame whose aspect ratio can't be compared
        int bmpHeight = 0, bmpWidth = 0;
        for (int i = 0; i < frames.length; i++){
            if (frames[i] != null){
	            final int bw =  frames[i].getIntrinsicWidth();
	            final int bh =  frames[i].getIntrinsicHeight();

	            float bitmapAR = (float)bw/bh;

	            int bmpTop = 0;
	            int bmpLeft = 0;
                                   
	            // Crop the frame to the aspect ratio of the view
	            if (bitmapAR >= viewAR){
	                bmpHeight = bh;
	                bmpWidth = (int)(bmpHeight * viewAR);
	                bmpTop = 0;
	                bmpLeft = (bw - bmpWidth)/2;
	            }
	            else if (bitmapAR < viewAR){
	                bmpWidth = bw;
	                bmpHeight = (int)(bmpWidth * (1/viewAR));
	                bmpTop = (bh - bmpHeight)/2;
	                bmpLeft = 0;            
	            }
	            
	            frames[i].fitRect(bmpLeft, bmpTop, bmpWidth, bmpHeight, getWidth(), getHeight());
            }
        }
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

        if( firstDraw ){
            firstDraw = false;
            layoutFrames();
        }

        // Saves the canvas state so that anything the frames change is undone by restoreToCount
        // below.
        int save = canvas.save();

        //Loop through and render the frames
        for (int i = 0; i < frames.length; i++)
        {
        	if (frames[i] != null)
        		frames[i].draw(canvas);
        }

        if (frames[currentIndex] != null && frames[currentIndex].isFinished(1))
        {
        	int nextIndex = 0;
            // Math.random() is below 1, so the shuffled index stays under frames.length; the wrap
            // below only matters for sequential play.
            if (shuffle)
            	nextIndex = (int)(Math.random() * frames.length);
            else 
            	nextIndex = currentIndex + 1;
            if (nextIndex > frames.length - 1)
            	nextIndex = 0;
            
            // The switch happens only if the chosen frame is not already enabled. Otherwise
            // currentIndex stays, and the same check runs again on the next draw.
            if (! frames[nextIndex].isEnabled())
            {
	            currentIndex = nextIndex;
	            frames[currentIndex].startAnimations();  
	            frames[currentIndex].setEnabled(true);
            }
            
        }

        canvas.restoreToCount(save);
        invalidate();

    }
	
	public void setFirstDraw(boolean firstDraw){
		this.firstDraw = firstDraw;
	}
}
