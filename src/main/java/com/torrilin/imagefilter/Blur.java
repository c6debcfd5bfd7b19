package com.torrilin.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {
	/**
	 * Answers a new, blurred bitmap: a box blur of the given radius, run across then down, twice.
	 * A radius below 1 gives an unblurred copy.
	 */
	public static Bitmap fastblur(Context context, Bitmap src, int radius) {
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1)
			return out;
		int w = out.getWidth(), h = out.getHeight();
		int[] pix = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, radius);
			boxBlur(tmp, pix, h, w, radius);
		}
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	// blurs each row of in (w x h) and writes it transposed into out (h x w)
	private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, rr = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int c = in[row + Math.min(Math.max(i, 0), w - 1)];
				a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = ((a / div) << 24) | ((rr / div) << 16) | ((g / div) << 8) | (b / div);
				int cin = in[row + Math.min(x + r + 1, w - 1)];
				int cout = in[row + Math.max(x - r, 0)];
				a += (cin >>> 24) - (cout >>> 24);
				rr += ((cin >> 16) & 0xff) - ((cout >> 16) & 0xff);
				g += ((cin >> 8) & 0xff) - ((cout >> 8) & 0xff);
				b += (cin & 0xff) - (cout & 0xff);
			}
		}
	}
}
