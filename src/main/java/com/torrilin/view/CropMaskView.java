/*
 * Draws a dark translucent mask over the whole view except a centered crop frame, and outlines
 * that frame in white with a 3-pixel stroke. The frame's aspect ratio comes from setSize, and
 * nothing is drawn until both sizes are positive.
 */
package com.torrilin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CropMaskView extends View {
	
	private float width;
	private float height;

	public CropMaskView(Context context) {
		super(context);
		
	}
	public CropMaskView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        
    }
	
	public CropMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
	/**
	 * Only the ratio of the stored sizes is used, and it takes effect on the next draw.
	 */
	public void setSize(int wid, int hei){
		width = wid;
		height = hei;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(width<=0 || height<=0) return;
		Paint p = new Paint();
		int W = this.getWidth();
		int H = this.getHeight();
		float w = W*0.75f;
		// Both values start from the view width, so the base frame is a square 75% as wide as the
		// view.
		float h = W*0.75f;
		
		float ratio = width/height;
		float frameRatio = w/h;
		
		// fit the crop frame to the requested aspect ratio
		if(ratio>frameRatio){
			h = w/width*height;
		}else{
			w = h/height*width;
		}
		p.setColor(Color.argb(192, 32, 32, 32));
		p.setStyle(Paint.Style.FILL);
		// Four strips cover the areas above, left of, right of and below the frame, which leaves
		// the frame itself clear.
		canvas.drawRect(new Rect(0, 0, W, (int)(H/2-h/2)), p);
		canvas.drawRect(new Rect(0, (int)(H/2-h/2), (int)(W/2-w/2), (int)(H/2+h/2)), p);
		canvas.drawRect(new Rect((int)(W/2+w/2), (int)(H/2-h/2), W, (int)(H/2+h/2)), p);
		canvas.drawRect(new Rect(0, (int)(H/2+h/2), W, H), p);
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(3.0f);
		canvas.drawRect(new Rect((int)(W/2-w/2), (int)(H/2-h/2),  (int)(W/2+w/2), (int)(H/2+h/2)), p);
	}
}
