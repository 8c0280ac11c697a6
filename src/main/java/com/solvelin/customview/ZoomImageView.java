/*
 * Image view that pans, pinch-zooms and toggles zoom on its drawable through its own currentMatrix
 * instead of the image matrix. A caller forwards touches to onDragStart, onSecondPointerDown,
 * onTouchMove, onPointerUp and onTouchEnd, after initMatrices has run once the drawable and layout
 * exist, because the gesture methods use the matrices it creates. Drags are clamped to bounds,
 * pinches cap scale at 2 and snap back to the origin below the initial scale, and release starts a
 * 400 ms fling back into bounds that onDraw applies while invalidating every frame.
 */
package com.solvelin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {
	// transformation
	private Transformation transformation;
	
	// matrices
	private Matrix originMatrix;
	/**
	 * Matrix onDraw applies; while it is null, onDraw falls back to getImageMatrix.
	 */
	private Matrix currentMatrix;
	/**
	 * Snapshot taken at gesture start; each move rebuilds currentMatrix from it, so move offsets
	 * are absolute and don't accumulate.
	 */
	private Matrix savedMatrix;
	private Matrix lastMatrix;
	
	// draw bounds
	private Rect drawBounds;
	
	// touch mode: 0 none, 1 drag, 2 zoom
	public int touchMode = 0;
	
	// view coordinates
	private int viewTop, viewBottom, viewLeft, viewRight;
	private int centerX, centerY;
	
	// draw coordinates and limits
	private int drawLeft, drawTop, drawRight, drawBottom;
	/**
	 * maxTransX is the image's left edge at origin scale and minTransX its right edge; panning
	 * keeps the left edge at or left of maxTransX and the right edge at or right of minTransX.
	 */
	private int maxTransX, minTransX;
	private int initTransY, minTransY;
	private float initScale;
	private boolean initialized = false;
	
	// pointers and movements
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	private float startDistance;
	private TranslateAnimation flingAnimation;
	
	private boolean animating = false;
	
	public ZoomImageView(Context context) {
		super(context);
	}
	
	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if(d != null) {
			int saved = canvas.save();
			
			if(currentMatrix == null) {
				canvas.concat(getImageMatrix());
			} else {
				// During a fling only the translation entries come from the animation, so the
				// current scale is kept.
				if(animating && flingAnimation != null) {
					if(flingAnimation.hasEnded()) {
						animating = false;
						flingAnimation = null;
					} else {
						flingAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
						Matrix flingMatrix = transformation.getMatrix();
						float[] f = new float[9];
						flingMatrix.getValues(f);
						
						float[] currentF = new float[9];
						currentMatrix.getValues(currentF);
						currentF[Matrix.MTRANS_Y] = f[Matrix.MTRANS_Y];
						currentF[Matrix.MTRANS_X] = f[Matrix.MTRANS_X];
						currentMatrix.setValues(currentF);
					}
				}
				
				canvas.concat(currentMatrix);
			}
			
			d.draw(canvas);
			canvas.restoreToCount(saved);
		}
		
		invalidate();
	}
	
	public void setCurMat(Matrix m) {
		if(currentMatrix == null) {
			currentMatrix = new Matrix();
		}
		currentMatrix.set(m);
	}
	
	/**
	 * Refreshes originMatrix from the image matrix on each call and returns the field itself, not
	 * a copy.
	 */
	public Matrix getOriMat() {
		if(originMatrix == null) {
			originMatrix = new Matrix();
		}
		originMatrix.set(getImageMatrix());
		return originMatrix;
	}
	
	/**
	 * Distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; needs two pointers.
	 */
	public float getFingerSpacing(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	private float getMatrixScale(Matrix m) {
		float[] f = new float[9];
		m.getValues(f);
		
		return f[Matrix.MSCALE_X];
	}
	
	private void clampMinScale() {
		float[] f = new float[9];
		currentMatrix.getValues(f);
		// Below the initial scale the whole matrix, translation included, snaps back to
		// originMatrix.
		if(f[Matrix.MSCALE_X] < initScale) {
			currentMatrix.set(originMatrix);
		}
	}
	
	private void clampTranslation() {
		float[] f = new float[9];
		currentMatrix.getValues(f);
		
		float scalex = f[Matrix.MSCALE_X];
		float transx = f[Matrix.MTRANS_X];
		float transy = f[Matrix.MTRANS_Y];
		
		float rightEdge = transx + (drawRight * scalex);
		
		if(transx > maxTransX) {
			f[Matrix.MTRANS_X] = maxTransX;
		}
		
		if(rightEdge < minTransX) {
			f[Matrix.MTRANS_X] = minTransX - (drawRight * scalex);
		}
		
		float height = (drawBottom * scalex);
		float iheight = viewBottom - viewTop;
		
		// An image shorter than the view stays fully inside it, while a taller one must cover it;
		// e.g. height 800 in a 600 view keeps transy between -200 and 0.
		if(height <= iheight) {
			if(transy < 0) {
				f[Matrix.MTRANS_Y] = 0;
			} else if(transy + height >= iheight) {
				f[Matrix.MTRANS_Y] = iheight - height;
			}
		} else {
			if(transy >= 0) {
				f[Matrix.MTRANS_Y] = 0;
			} else if(transy + height <= iheight) {
				f[Matrix.MTRANS_Y] = iheight - height;
			}
		}
		
		currentMatrix.setValues(f);
	}
	
	public void initMatrices() {
		// Runs only once; later calls do nothing even if the drawable changes.
		if(!initialized) {
			originMatrix = new Matrix();
			savedMatrix = new Matrix();
			currentMatrix = new Matrix();
			lastMatrix = new Matrix();
			
			// These bounds are in parent coordinates, inside the padding.
			viewLeft = getLeft() + getPaddingLeft();
			viewTop = getTop() + getPaddingTop();
			viewRight = getRight() - getPaddingRight();
			viewBottom = getBottom() - getPaddingBottom();
			
			centerX = (viewRight - viewLeft) / 2;
			centerY = (viewBottom - viewTop) / 2;
			
			originMatrix.reset();
			originMatrix = getImageMatrix();
			
			Drawable d = getDrawable();
			if(d != null) {
				drawBounds = d.getBounds();
				drawLeft = drawBounds.left;
				drawTop = drawBounds.top;
				drawRight = drawBounds.right;
				drawBottom = drawBounds.bottom;
			}
			
			float[] f = new float[9];
			originMatrix.getValues(f);
			
			initScale = f[Matrix.MSCALE_X];
			
			// Limits come from the origin: translate x 40, scale 0.5 and drawRight 1000 give
			// maxTransX 40 and minTransX 540.
			maxTransX = (int) f[Matrix.MTRANS_X];
			initTransY = (int) f[Matrix.MTRANS_Y];
			minTransX = maxTransX + (int) (drawRight * initScale);
			minTransY = initTransY + (int) (drawBottom * initScale);
			
			savedMatrix.set(originMatrix);
			currentMatrix.set(originMatrix);
			
			invalidate();
			
			initialized = true;
		}
	}
	
	public void doubleScaleAt(float x, float y) {
		// Starts from the origin and scales by 2/initScale around (x, y), reaching scale 2; e.g.
		// initScale 0.5 posts a 4x scale.
		currentMatrix.set(originMatrix);
		
		float s = 2 / initScale;
		currentMatrix.postScale(s, s, x, y);
	}
	
	public void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0);
		float y = event.getY(0);
		
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		
		point.set((x + x2) / 2, (y + y2) / 2);
	}
	
	public void onDragStart(MotionEvent event) {
		// A new touch stops a running fling where it is, so onDraw no longer moves the image.
		animating = false;
		savedMatrix.set(currentMatrix);
		startPoint.set(event.getX(), event.getY());
		
		touchMode = 1;
		startDistance = 0;
	}
	
	// true when the image cannot be moved further in the given direction
	public boolean isAtEdge(int direction) {
		float[] f = new float[9];
	
		// Falls back to the image matrix if initMatrices has not run yet.
		if(currentMatrix == null) {
			currentMatrix = new Matrix();
			currentMatrix.set(getImageMatrix());
		}
		
		currentMatrix.getValues(f);
		
		int transx = (int) f[Matrix.MTRANS_X];
		int w = (int) (f[Matrix.MSCALE_X] * drawRight);
		int rightEdge = (int) (f[Matrix.MTRANS_X] + w);
		
		// Returns true when no edge lies beyond its limit. For direction > 0 that means the left
		// edge is not left of maxTransX. For direction < 0 the right edge must not pass minTransX.
		// Direction 0 always returns true.
		return !(direction > 0 ? transx < maxTransX : direction < 0 && rightEdge > minTransX);
	}
	
	public void resetMatrix() {
		if(currentMatrix != null && originMatrix != null) {
			currentMatrix.set(originMatrix);
		}
		invalidate();
	}
	
	public void toggleZoom(float x, float y) {
		// Above the initial scale it returns to the origin; otherwise it zooms to scale 2 at (x,
		// y).
		if(getMatrixScale(currentMatrix) > initScale) {
			resetMatrix();
		} else {
			doubleScaleAt(x, y);
		}
		invalidate();
	}
	
	public void onTouchMove(MotionEvent event) {
		if(touchMode == 1) {
			// Extra pointers stop panning; the offset from startPoint is applied to savedMatrix,
			// then clamped.
			if(event.getPointerCount() <= 1) {
				currentMatrix.set(savedMatrix);
				currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
				clampTranslation();
				invalidate();
			}
		} else if(touchMode == 2) {
			float spacing = getFingerSpacing(event);
			// Spacings of 10 px or less are ignored.
			if(spacing > 10f) {
				currentMatrix.set(savedMatrix);
				lastMatrix.set(currentMatrix);
				float s = spacing / startDistance;
				
				float scale = getMatrixScale(currentMatrix);
				
				// The factor is capped so the resulting scale is at most 2: saved scale 1.5 with
				// fingers twice as far apart gives s = 2/1.5, about 1.33.
				if(s * scale >= 2.0f) {
					s = 2.0f / scale;
				}
				
				currentMatrix.postScale(s, s, midPoint.x, midPoint.y);
				
				clampMinScale();
				invalidate();
			}
		}
	}
	
	/**
	 * Finds an in-bounds translation with rules like clampTranslation's and, when an edge is out,
	 * animates from the current translation to it over 400 ms instead of jumping.
	 */
	public void startFling() {
		float[] f = new float[9];
		currentMatrix.getValues(f);
		
		float scale = f[Matrix.MSCALE_X];
		
		float transx = f[Matrix.MTRANS_X];
		float transy = f[Matrix.MTRANS_Y];
		
		float bboundx = drawRight * scale;
		float bboundy = drawBottom * scale;
		
		float bboundh = bboundy;
		float vboundh = viewBottom - viewTop;
		
		float ftoy = f[Matrix.MTRANS_Y];
		float ftox = f[Matrix.MTRANS_X];
		
		if(bboundh < vboundh) {
			if(transy < 0) {
				animating = true;
				ftoy = 0;
			} else if(transy + bboundh > vboundh) {
				animating = true;
				ftoy = vboundh - bboundh;
			}
		} else {
			if(transy > 0) {
				animating = true;
				ftoy = 0;
			} else if(transy + bboundh < vboundh) {
				animating = true;
				ftoy = vboundh - bboundh;
			}
		}
		
		if(transx > maxTransX) {
			animating = true;
			ftox = maxTransX;
		} else if(transx + bboundx < minTransX) {
			animating = true;
			ftox = minTransX - bboundx; 
		}
		
		if(animating) {
			if(flingAnimation != null) {
				flingAnimation.cancel();
			}
			
			// A fresh Transformation for onDraw to sample into; it is first created here.
			transformation = new Transformation();
			flingAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, transx, TranslateAnimation.ABSOLUTE, ftox, TranslateAnimation.ABSOLUTE, transy, TranslateAnimation.ABSOLUTE, ftoy);
			flingAnimation.setDuration(400);
			flingAnimation.initialize(1, 1, 1, 1);
			flingAnimation.startNow();
			invalidate();
		}
	}
	
	public void onSecondPointerDown(MotionEvent event) {
		startDistance = getFingerSpacing(event);
		// Pinch starts only when the fingers are more than 10 px apart; otherwise the mode is left
		// unchanged.
		if(startDistance > 10f) {
			savedMatrix.set(currentMatrix);
			computeMidPoint(midPoint, event);
			touchMode = 2;
		}
	}
	
	public void onPointerUp(MotionEvent event) {
		// Any pointer lifting ends the gesture, so later moves do nothing until a new start.
		touchMode = 0;
	}
	
	public void onTouchEnd(MotionEvent event) {
		startFling();
	}
	
	/**
	 * Scale that fits the drawable inside the view, limited by width when the drawable is
	 * relatively wider; e.g. 1000x500 in a 500x500 view gives 0.5.
	 */
	public float getInitScale()
	{
		float h = (float)drawBottom;
		float w = (float)drawRight;
		float ratio = (float)(viewRight - viewLeft) / (float)(viewBottom - viewTop);
		
		if(w / h >= ratio)
		{
			return (float)(viewRight - viewLeft) / (float)drawRight;
		}
		else
		{
			return (float)(viewBottom - viewTop) / (float)drawBottom;
		}
	}
}
