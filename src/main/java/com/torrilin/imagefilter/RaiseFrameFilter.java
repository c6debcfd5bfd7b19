/*
 * Draws a raised border by tinting the pixels within _size of each edge, in place. The left and
 * top strips get light yellow tints and the right and bottom strips get dark blue tints. Each tint
 * is blended with the original at a weight of 20 out of 255.
 */
package com.torrilin.imagefilter;

import android.graphics.Color;

public class RaiseFrameFilter implements IImageFilter {

	int _size; //표면두께
	
	public RaiseFrameFilter(int size) {
		// A size below 1 is raised to 1, so the border is at least one pixel wide.
		if(size < 1) size =1;
		_size = size;
	}
	
	@Override
	public Image process(Image imageIn) {
		int w = imageIn.getWidth();
		int h = imageIn.getHeight();
		
		// Blend weight: each channel becomes (orig*235 + tint*20)/255; for example r=200 with tint
		// 255 gives 52100/255 = 204.
		int vr=20;
		int r,g,b;
		int cr,cg,cb;
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) { 
				r = imageIn.getRComponent(x, y);
				g = imageIn.getGComponent(x, y);
				b = imageIn.getBComponent(x, y);
				int color = 0;
				// The diagonal tests split the corners between strips; for the left strip at x=2
				// only y from 2 to h-3 qualify, so each corner pixel is tinted once.
				if(x<_size && y<h-x && y>=x) {
					color = Color.rgb(255, 255, 65);
				} else if(y<_size && x<w-y && x>=y) {
					color = Color.rgb(255, 255, 120);
				} else if(x>=w-_size && y>=w-x && y<h+x-w) {
					color = Color.rgb(0, 0, 65);
				} else if(y>=h-_size) {
					color = Color.rgb(0, 0, 120);
				} else continue;
				cr = (color >> 16) & 0xFF;
				cg = (color >> 8) & 0xFF;
				cb = color & 0xFF;
				imageIn.setPixelColor(x, y,
						(r*(255-vr)+cr*vr)/255,
						(g*(255-vr)+cg*vr)/255,
						(b*(255-vr)+cb*vr)/255);
			}
		}
		return imageIn;
	}

}
