package com.torrilin.cacheimage;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class Picture {
	public static final int FLIP_HORIZONTAL = 0;
	public static final int FLIP_VERTICAL = 1;

	// decodes the file, halving its size until it holds at most limit pixels; null if unreadable
	public static Bitmap getBitmapFromFileLimit(String path, long limit) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		fitSample(opts, limit);
		return BitmapFactory.decodeFile(path, opts);
	}

	// the same for a picture a content Uri points at, which is read twice: size, then pixels
	public static Bitmap getBitmapFromUriLimit(ContentResolver resolver, Uri uri, long limit) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try (InputStream in = resolver.openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, opts);
		}
		fitSample(opts, limit);
		try (InputStream in = resolver.openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, opts);
		}
	}

	// after a bounds-only decode: the sample that brings the picture to at most limit pixels
	private static void fitSample(BitmapFactory.Options opts, long limit) {
		int sample = 1;
		while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > limit)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
	}

	// returns the input itself when there is nothing to turn
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees % 360 == 0 || bitmap == null)
			return bitmap;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	public static Bitmap flip(Bitmap bitmap, int dir) {
		if (bitmap == null)
			return bitmap;
		Matrix m = new Matrix();
		if (dir == FLIP_HORIZONTAL)
			m.postScale(-1, 1);
		else
			m.postScale(1, -1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	public static Bitmap resize(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static Bitmap roundCorner(Bitmap bitmap, int radius) {
		if (radius <= 0)
			return bitmap;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}
}
