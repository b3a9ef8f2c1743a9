package com.sytetro.spring.motion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Animation layer. It holds a strip of equal frames side by side and draws the current frame with
 * its top-left corner at the target, stepping to the next frame once frameMillis have passed.
 */
public class MotionSensor {
	private Bitmap strip;
	private float x, y;
	private int frameMillis;
	private int frames;
	private boolean loop;
	private int frameIndex = 0;
	private long lastStep = 0L;
	private Rect source = new Rect();
	private RectF target = new RectF();

	public void addSprite(Bitmap strip, float x, float y, int frameMillis, int frames, boolean loop) {
		this.strip = strip;
		this.x = x;
		this.y = y;
		this.frameMillis = frameMillis;
		this.frames = frames;
		this.loop = loop;
		this.frameIndex = 0;
	}

	public void setTarget(float x, float y) {
		this.x = x;
		this.y = y;
	}

	// A strip that does not loop stays on its last frame
	public void advance(long now) {
		if (now - lastStep >= frameMillis) {
			lastStep = now;
			if (frameIndex < frames - 1) {
				frameIndex++;
			} else if (loop) {
				frameIndex = 0;
			}
		}
	}

	public void draw(Canvas canvas) {
		int frameWidth = strip.getWidth() / frames;
		source.set(frameIndex * frameWidth, 0, (frameIndex + 1) * frameWidth, strip.getHeight());
		target.set(x, y, x + frameWidth, y + strip.getHeight());
		canvas.drawBitmap(strip, source, target, null);
	}
}
