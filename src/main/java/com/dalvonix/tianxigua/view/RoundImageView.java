/*
 * Image view that draws its drawable stretched over the whole view, optionally clips it to a
 * rounded rectangle and optionally strokes a white circle on top. onDraw draws into an offscreen
 * layer, then, when corner is positive, draws the mask from createMask with DST_IN so only pixels
 * under the mask's opaque area remain. super.onDraw is not called, so the ImageView scale type and
 * image matrix play no part.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    public RoundImageView(Context context) {
		super(context);
	}
	/** 圆角半径 */
    private int corner = 0;
    
    /**
     * Stroke width of the circle drawn in onDraw; 0 draws no circle.
     */
    private int border = 0;
	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setCorner(int corner){
		this.corner = corner;
	}
	@SuppressWarnings("unused")
	public void setBorder(int border){
		this.border =border;
	}
	private Paint paint;
	private Rect bitmapRect = new Rect();
	private Bitmap mask;
	private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	/**
	 * @return 透明背景上的白色圆角矩形蒙板
	 */
	public Bitmap createMask() {
		// A new bitmap of the view's current size is made on each call; a zero width or height
		// makes createBitmap throw, which the catch in onDraw absorbs.
		int width = getWidth();
		int height = getHeight();

		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		float right = (float) getWidth();
		float bottom = (float) getHeight();

		RectF rect = new RectF(0, 0, right, bottom);
		canvas.drawRoundRect(rect, corner, corner, paint);

		return mask;
	}
    @Override
    protected void onDraw(Canvas canvas) {
    	// Paired with the restoreToCount at the end, which also drops any layer an exception left.
    	int saveCount = canvas.save();
    	Drawable drawable = this.getDrawable();   
        if (drawable != null) {   
        	try
            {
	            if (paint == null) {
	                paint = new Paint();
	                paint.setFilterBitmap(false);
	                paint.setAntiAlias(true);
	            }
	            int w = this.getWidth();
	            int h = this.getHeight();
	            // The layer confines the DST_IN mask to this view's own pixels, so content already
	            // drawn beneath the view is not cut away with them.
	            int sc = canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG |
	                    Canvas.CLIP_SAVE_FLAG |
	                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
	                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
	                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	            drawable.setBounds(0, 0, w, h);
	            drawable.draw(canvas);
	            if (corner > 0) {
                    paint.setXfermode(MASK_XFERMODE);
                    Bitmap bitmap = createMask();
                    bitmapRect.set(0, 0, getWidth(), getHeight());
                    canvas.drawBitmap(bitmap, null, bitmapRect, paint);
                }
	            // Reset before the layer is merged so the cached paint carries no transfer mode
	            // into the next draw.
	            paint.setXfermode(null);
	            canvas.restoreToCount(sc);
	            if (border > 0) {
	            	Path path=new Path();
	                // Radius w/2 - border/2 keeps the centred stroke inside the view's width: for
	                // w = 200 and border = 10 the radius is 95 and the stroke spans 90 to 100 from
	                // the centre. It is drawn after the layer is restored, so the mask does not
	                // clip it, and the height is not used.
	                path.addCircle(w/2, h/2, w/2 - border/2, Path.Direction.CW);
	                Paint painttemp = new Paint();
	                painttemp.setStyle(Paint.Style.STROKE);
	                painttemp.setColor(Color.WHITE);
                    painttemp.setAntiAlias(true);
                    painttemp.setStrokeWidth(border);
	                canvas.drawPath(path, painttemp);
	            }
            }
        	catch(Exception exception)
            {
	            StringBuilder message = new StringBuilder().append("Attempting to draw with recycled bitmap. View ID = ");
	            System.out.println("localStringBuilder==" + message);
            }   
        }   
        canvas.restoreToCount(saveCount);
    }   
 
 
}
