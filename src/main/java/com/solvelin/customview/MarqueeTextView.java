/*
 * Keeps a TextView's marquee running by always reporting focus. TextView's marquee ellipsizing
 * scrolls only while the view counts as focused.
 */
package com.solvelin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public MarqueeTextView(Context context) {
        super(context);
    }
	
	@Override
    public void draw(Canvas canvas){
		super.draw(canvas);
    }
	
	@Override
	public boolean isFocused(){
		return true;
	}

}
