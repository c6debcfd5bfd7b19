/*
 * Combines two same-sized bitmaps into a new ARGB_8888 bitmap, using the second as a mask over the
 * first.
 */
package com.dalvonix.tianxigua.utils;

import android.graphics.Bitmap;

import com.torrilin.tools.AFLog;

import java.nio.IntBuffer;

public class ImageMerger {
	public static Bitmap merge(Bitmap b1, Bitmap b2){
		Bitmap result = b1;
		// Size mismatch skips merging and hands back the first bitmap itself, not a copy.
		if(b2.getWidth() != b1.getWidth() || b2.getHeight()!= b1.getHeight())
			return result;
		int w = b2.getWidth(),h=b2.getHeight();
		int color[] = new int [w*h];
		int color2[] = new int [w*h];
		AFLog.d("merge "+w+":"+h +","+b1.getWidth()+":"+b1.getHeight());
		// Both pixel arrays use row stride w, so one index addresses the same pixel in each.
		b2.getPixels(color, 0, w, 0, 0, w, h);
		b1.getPixels(color2, 0, w, 0, 0, w, h);
		int A, R, G, B;
		for(int i=0;i<h;i++){
			for(int j=0;j<w;j++){
				int index = i*w+j;
				int p = color[index];
				A = (p >> 24) & 0xFF;
				R = (p >> 16) & 0xFF;
				G = (p >> 8) & 0xFF;
				B = (p >> 0) & 0xFF;
				// Only the mask's red channel decides; 128 itself counts as dark and keeps the
				// pixel.
				if(R>128)		//light mask pixel: clear the output pixel
				{
					color2[index] = 0;
				}else{
					// swap red and blue for copyPixelsFromBuffer
					int p2 = color2[index];
					color2[index] = p2&0xff000000 | ((p2 >> 16) & 0xFF) | ((p2 >> 8) & 0xFF)<<8 | (p2 & 0xFF)<<16;
				}				
			}
		}
		IntBuffer ib = IntBuffer.wrap(color2);        
		result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.copyPixelsFromBuffer(ib);
		ib.clear();                                
		System.gc();		
		return result;
	}
}
