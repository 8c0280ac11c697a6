/*
 * Draws a wrapped drawable through a chain of view animations, sampling the current one at each
 * draw: alpha animations set the drawable's alpha, others transform the canvas. Callers need both
 * startAnimations and setEnabled(true) for anything to show, and fitRect supplies the matrix that
 * maps a source region into the output size. After the last animation ends, enabled is cleared, so
 * drawing stops until re-enabled.
 */
package com.solvelin.customview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * Plays its animations one after another over the wrapped drawable. Only onAnimationEnd advances
 * the index, so the constructor makes this object each animation's listener.
 */
public class SequenceAnimationDrawable extends Drawable implements Animation.AnimationListener {
	private Animation[] animations;
	private Transformation transformation;
	private Drawable drawable;
	private Matrix matrix;
	/**
	 * Animation sampled by draw; only onAnimationEnd advances it, and it stays on the last one.
	 */
	private int index;
	private boolean playing;
	/**
	 * Per-animation end flags, set in onAnimationEnd and cleared by startAnimations.
	 */
	private boolean[] finished;
	private boolean enabled;
	private int alpha;
	
	/**
	 * Wraps the drawable, drawn at its intrinsic size before fitRect's matrix, and listens to each
	 * of the animations.
	 */
	public SequenceAnimationDrawable(Drawable drawable, Animation[] animations) {
		this.drawable = drawable;
		this.animations = animations;
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		finished = new boolean[animations.length];
		transformation = new Transformation();
		matrix = new Matrix();
		for(int k = 0; k < animations.length; ++k) {
			animations[k].setAnimationListener(this);
		}
	}
	
	/**
	 * Does nothing while a sequence is playing; otherwise rewinds every animation and starts the
	 * first, so the array must not be empty.
	 */
	public void startAnimations() {
		if(!playing) {
			index = 0;
			for(int k = 0; k < animations.length; ++k) {
				animations[k].reset();
				finished[k] = false;
			}
			animations[0].start();

			playing = true;
		}
	}
	
	/**
	 * Maps the w by h rectangle at (x, y) into width by height, scaled uniformly and centred; e.g.
	 * 100x50 into 200x200 scales by 2 and shifts down 50.
	 */
	public void fitRect(int x, int y, int w, int h, int width, int height) {
		RectF srcRect = new RectF(x, y, x + w, y + h);
		RectF dstRect = new RectF(0, 0, width, height);
		
		matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isFinished(int index) {
		return finished[index];
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(drawable != null && enabled) {
			int saved = canvas.save();
			
			if(!isFinished(index)) {
				animations[index].getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
				if(!(animations[index] instanceof AlphaAnimation)) {
					canvas.concat(transformation.getMatrix());
				}
				
				if(animations[index] instanceof AlphaAnimation) {
					alpha = (int) (255 * transformation.getAlpha());
					// Alphas under 5 of 255 are drawn as fully transparent.
					if(alpha < 5) {
						alpha = 0;
					}
					drawable.setAlpha(alpha);
				}
			}
	
			// The animation transform is concatenated before the fit matrix, so animations act in
			// output coordinates on the already fitted drawable.
			canvas.concat(matrix);
			drawable.draw(canvas);
			
			canvas.restoreToCount(saved);
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable != null ? drawable.getIntrinsicHeight() : -1;
	}
	
	@Override
	public int getIntrinsicWidth() {
		return drawable != null ? drawable.getIntrinsicWidth() : -1;
	}
	
	@Override
	public int getOpacity() {
		return drawable != null ? drawable.getOpacity() : -2;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Ends of animations other than the current one are ignored. After the last, clearing
		// playing lets startAnimations run again.
		if(animation.equals(animations[index])) {
			finished[index] = true;
			
			if(index < animations.length - 1) {
				++index;
				animations[index].start();
			} else {
				playing = false;
				enabled = false;
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	
	@Override
	public void onAnimationStart(Animation animation) {}
	
	@Override
	public void setAlpha(int alpha) {
		if(drawable != null) {
			drawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if(drawable != null) {
			drawable.setColorFilter(cf);
		}
	}
}
