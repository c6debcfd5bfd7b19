/*
 * Copies a bitmap's pixels once, at construction, into an int array that filters read and change
 * pixel by pixel through x and y. Each getter returns one 0 to 255 channel of the stored colour.
 * setPixelColor replaces red, green and blue but carries the old alpha over, so transparency
 * survives filtering.
 */
package com.torrilin.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A bitmap's pixels as an array (index y*width+x) for filters to read and write.
 */
public class Image {
	private int width;
	private int height;
	private int[] colors;

	public Image(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		colors = new int[width * height];
		// Offset 0 and stride width pack the rows with no gaps, which is what every y*width+x
		// lookup below assumes.
		bitmap.getPixels(colors, 0, width, 0, 0, width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRComponent(int x, int y) {
		return Color.red(colors[y * width + x]);
	}

	public int getGComponent(int x, int y) {
		return Color.green(colors[y * width + x]);
	}

	public int getBComponent(int x, int y) {
		return Color.blue(colors[y * width + x]);
	}

	public void setPixelColor(int x, int y, int r, int g, int b) {
		// The old alpha is read from the same slot before it is overwritten, so only the colour
		// channels change.
		colors[y * width + x] = Color.argb(Color.alpha(colors[y * width + x]), r, g, b);
	}
}
