/*
 * TextView that draws its text vertically with its own Paint instead of the normal text layout.
 * Each character goes below the previous one, and each line of text becomes a column, placed from
 * right to left. The size, typeface and color setters store their values on that Paint, which draw
 * then uses.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class VerticalTextView extends TextView {


	float textSize = 20;
	int textColor = 0xffffffff;
	Typeface typeface = Typeface.DEFAULT;
	Paint paint = new Paint();
	final boolean topDown;

	public VerticalTextView(Context context) {
		super(context);
		topDown = false;
		paint.setAntiAlias(true);
	}

	@Override
	public void setTextSize(int unit, float size) {
		Context c = getContext();
		Resources r;

		// Falls back to the system resources when there is no context, so the unit conversion
		// still works.
		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();
		textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
		// The TextView constructor may call an overridden setter before this class's field
		// initializers have run, when paint is still null.
		if (paint != null)
			paint.setTextSize(textSize);
	}

	@Override
	public void setTypeface(Typeface tf) {
		typeface = tf;
		if (paint != null)
			paint.setTypeface(tf);
	}

	@Override
	public void setTextColor(int color) {
		textColor = color;
		if (paint != null)
			paint.setColor(color);
	}

	// Draws each line as a column, starting from the right edge.
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		if (getText() != null) {
			String text = (String) getText();
			if (text.length() > 0) {
				String[] lines = text.split("\n");
				// The gap between characters and between columns is a tenth of the text size: at
				// size 20 each step is 22 px, and the first column starts 22 px from the right
				// edge.
				float space = 0.1f*textSize;
				float x = getWidth()-(textSize+space);
				for (String string : lines) {
					drawLine(canvas, paint, x, space, space, string);
					x -= (textSize+space);
					
				}
			}
		}
		canvas.restore();
	}


	private void drawLine(Canvas canvas, Paint paint, float x,
			float top, float space, String line) {
		// y is the text baseline, so the first character sits one text size below the top gap.
		float y = top+textSize;
		for(int i=0; i< line.length(); i++) {
			String term = line.substring(i, i+1);
			canvas.drawText(term, x, y, paint);
			y+=(textSize+space);
		}
		
	}

}
