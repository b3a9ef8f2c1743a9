package com.sytetro.spring.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Base of the moving sprites: keeps the context for loading art, and scales and combines bitmaps.
 */
public class BaseSprite {
	protected Context context;

	public BaseSprite(Context c) {
		this.context = c;
	}

	// Returns the bitmap scaled by the factor in both directions
	public static Bitmap scaleFrame(float scale, Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
	}

	// Returns a new bitmap of base's size with the picture drawn centred over base
	public Bitmap overlay(Bitmap base, Bitmap picture) {
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(base, 0, 0, null);
		canvas.drawBitmap(picture, (base.getWidth() - picture.getWidth()) / 2.0f, (base.getHeight() - picture.getHeight()) / 2.0f, null);
		return result;
	}
}
