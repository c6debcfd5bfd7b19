/*
 * Renders a text string many times into a bitmap of the given size. gen draws one centred copy,
 * then fills rows with smaller copies at random x positions, keeping each copy whose box passes
 * isRectValid: inside the bitmap, its corners on dark mask pixels, and clear of boxes already in
 * rects. rects and paint are shared by all methods and nothing clears rects, so a second gen call
 * also avoids boxes from the first. genCircelWord is separate: it ignores mask and rects.
 */
package com.dalvonix.tianxigua.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.torrilin.cacheimage.Picture;
import com.torrilin.imagefilter.Image;
import com.dalvonix.tianxigua.R;

import java.util.ArrayList;
import java.util.List;

public class TextGen {
	private Image mask;
	/**
	 * Resource ids whose pixel sizes fill FontSize in the constructor, index for index.
	 */
	private final int fontDimen[] ={
			R.dimen.gen_font_1,
		R.dimen.gen_font_2,
		R.dimen.gen_font_4,
		R.dimen.gen_font_5,};
	private final int FontSize[] = new int[4];
	private String text;
	private int width;
	private int height;
	private int color;
	private Typeface font;
	private Paint paint;
	private final int MaxTime=10;
	/**
	 * Boxes of every copy placed so far.
	 */
	private List<Rect>rects = new ArrayList<Rect>();
	public TextGen(Context ctx,String text,int mask,int color,Typeface font,int w,int h){
		// A mask id of 0 means no mask, and isRectValid then accepts any in-bounds corner.
		if(mask!=0){
			Bitmap input = BitmapFactory.decodeResource(ctx.getResources(),mask);
			// Resizing to w×h lets box coordinates be used directly as mask pixel coordinates.
			input = Picture.resize(input,w,h);
			this.mask = new Image(input);			
		}
		this.text = text;
		this.width = w;
		this.height = h;
		this.color = color;
		this.font = font;
		paint = new Paint();
		paint.setColor(color);
		paint.setTypeface(font);
		for(int i=0;i<fontDimen.length;i++){
			FontSize[i] = ctx.getResources().getDimensionPixelSize(fontDimen[i]);
		}
	}
	private void drawMainText(Canvas c){
		int h = FontSize[0];
		paint.setTextSize(h);
		int w = (int) paint.measureText(text);
		// Centred horizontally, with the baseline half the text size below the vertical centre.
		c.drawText(text, width/2-w/2, height/2 + h/2, paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		Rect r = new Rect(width/2-w/2,(int)(height/2-h/2+fm.bottom/2),width/2+w/2,(int)(height/2+h/2+fm.bottom/2));
		// Recording this box makes later random copies keep their corners out of the main text.
		rects.add(r);
		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setStyle(Paint.Style.STROKE);
	}
	public Bitmap gen(){
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		drawMainText(c);
		// Sizes from index 1 on fill rows; for height 300 and size 30, num is 10, rows sit 45
		// apart from baseline 30, and each row tries width/15 placements.
		for(int i=1;i<FontSize.length;i++){		
			int h = FontSize[i];
			int num = height/h;
			int w = (int) paint.measureText(text);
			int avr = (int) (h*1.5);
			for(int j=0;j<num;j++){
				int rowNum = (int) (width/(num*1.5));			//单行数量
				// The last size gets twice as many attempts per row.
				if(i==FontSize.length-1){
					rowNum *=2;
				}
				// Rows whose box bottoms fall at or beyond the height are rejected by isRectValid.
				genRow(c,j*avr+h,rowNum,h);
			}	
		}

		return b;
	}
	private void genRow(Canvas c,int baseline,int num,int h){
		paint.setTextSize(h);
		int w = (int) paint.measureText(text);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int offsetY =24;
		for(int i=0;i<num;i++){
			Rect r = new Rect();
			int x = (int) (Math.random()*width);
			// The baseline is jittered downward by up to 24 pixels; retries keep this y.
			int y =(int) (baseline+offsetY*Math.random());
			int time = 0;
			r.left = x; r.top = y-h; r.right = x+w; r.bottom=(int) (y+fm.bottom);
			boolean isIn = isRectValid(r);
			// Up to MaxTime retries try new random x positions; a copy that never fits is skipped.
			while(!isIn && time < MaxTime){
				x = (int) (Math.random()*width);r.left = x; r.top = y-h; r.right = x+w; r.bottom=(int) (y+fm.bottom);
				isIn = isRectValid(r);
				time++;
			}
			if(!isIn)
				continue;
			rects.add(r);
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.STROKE);
			c.drawText(text, x, y, paint);
		}
	}
	/**
	 * Valid only if the box lies inside the bitmap, all four corners sit on mask pixels with red
	 * at most 128 (any pixel when there is no mask), and no corner falls inside an earlier box.
	 * Only corners are tested.
	 */
	private boolean isRectValid(Rect r){
		boolean result = false;
		boolean right,left,top,bottom,in =false;
		right = r.right < width;
		left = r.left >= 0;
		top = r.top >= 0;
		bottom = r.bottom < height;
		if(!(right && left && top&& bottom))
			return result;
		in = mask == null || mask.getRComponent(r.left, r.top) <=128&&
			mask.getRComponent(r.right, r.top) <=128&&
			mask.getRComponent(r.left, r.bottom) <=128&&
			mask.getRComponent(r.right, r.bottom) <=128;
		if(!in)
			return result;
		for(Rect rc: rects){
			boolean b1 = rc.contains(r.left, r.top);
			boolean b2 = rc.contains(r.left, r.bottom);
			boolean b3 = rc.contains(r.right, r.top);
			boolean b4 = rc.contains(r.right, r.bottom); 
			if(b1||b2||b3||b4){
				return result;
			}
		}
		result = true;
		return result;
	}
	public Bitmap genCircelWord(){
		// Text size is a third of the width, and the baseline sits at that same height.
		paint.setTextSize(width/3);
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.save();
		int w = (int) paint.measureText(text);
		paint.setAntiAlias(true);
		// Rotations add up, so the eight copies fall at 45-degree steps around the centre and the
		// last completes a full turn.
		for(int i=0;i<8;i++){
			c.rotate(45f,width/2,height/2);
			c.drawText(text, (width-w)/2, width/3, paint);
		}		
		c.restore();
		return b;
	}
}
