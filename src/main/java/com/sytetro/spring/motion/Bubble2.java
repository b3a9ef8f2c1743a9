/*
 * A rising bubble sprite. The constructor sorts its kind into small or large, sets its half
 * extents, and decodes and scales the matching base bitmap into scaledBase. loadFrame must run
 * before frame is read, because it decodes a frame bitmap, scales it and passes it with scaledBase
 * to overlay to build frame. step runs every tick. It may register a tap through onTouch, counts
 * timer down from 15 and raises points for one tick. It also respawns the bubble below the screen
 * when a pop ends or the bubble leaves the area, moves it by dropSpeed and bias, and sets visible.
 */
package com.sytetro.spring.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sytetro.spring.R;

import java.util.Random;

public class Bubble2 extends BaseSprite {
	private Bitmap rawBitmap;
	public Bitmap scaledBase;
	public Bitmap frame;
	public boolean large;
	/**
	 * Random from 1 to 14 in the constructor, and read only by loadFrame in mode 2.
	 */
	public int frameId;
	public float x, y;
	private int width, height;
	private float baseScale;
	/**
	 * Set by loadFrame to baseScale for large bubbles and to 0.75 × baseScale for small ones, so
	 * baseScale 2.0 gives 1.5.
	 */
	private float scale;			//最终放大率
	/**
	 * Half the art size (40 or 30 px) times baseScale. onTouch and step treat (x, y) as the
	 * top-left corner and add these to reach the centre or the bottom.
	 */
	private float halfWidth, halfHeight;
	private int kind = 1;
	private int offsetX = 0;
	/**
	 * Pixels added to y each step. A negative value makes the bubble rise, and 0 holds it while
	 * popped.
	 */
	private int dropSpeed = -2;
	private Random random = new Random();
	public boolean visible = true;
	/**
	 * Pop countdown. Taps are only accepted while it is 0.
	 */
	public int timer = 0;
	private Bitmap frameBitmap;
	public int points = 0;
	private static final int[] SMALL_KINDS = {1, 3, 7, 10, 15, 20, 24, 29, 34, 38, 40, 46, 51, 54};
	BitmapFactory.Options options = new BitmapFactory.Options();

	public Bubble2(Context c, int w, int h, int kind, float scale) {
		super(c);
		this.width = w;
		this.height = h;
		this.kind = kind;
		// nextInt(14) + 1 gives 1 to 14, matching the cases of the mode 2 switch in loadFrame.
		this.frameId = random.nextInt(14) + 1;
		this.x = random.nextFloat() * w;
		// Starts at the bottom edge, so the negative dropSpeed brings it up into view.
		this.y = h;
		this.baseScale = scale;
		// inScaled false keeps decoded bitmaps at their pixel size, so only baseScale and scale
		// resize them.
		options.inScaled = false;
		large = true;
		// Only kinds listed in SMALL_KINDS are small (60 px art, faster rise). Every other kind
		// is large.
		for (int m : SMALL_KINDS) {
			if (m == this.kind) {
				large = false;
			}
		}
		if (large) {
			this.halfWidth = 40.0f;
			this.halfHeight = 40.0f;
		} else {
			this.halfWidth = 30.0f;
			this.halfHeight = 30.0f;
			this.dropSpeed = -3;
		}
		// For example, a small bubble with baseScale 1.5 gets 30 × 1.5 = 45 px half extents.
		this.halfWidth *= this.baseScale;
		this.halfHeight *= this.baseScale;
		if (large) {
			this.rawBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.bubble_80_1, options);
		} else {
			this.rawBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.bubble_60_1, options);
		}
		this.scaledBase = scaleFrame(this.baseScale, this.rawBitmap);
	}

	// Mode 2 picks the frame from frameId; the other modes map to a fixed frame
	public void loadFrame(int mode) {
		if (large) {
			scale = this.baseScale;
		} else {
			scale = (float) (this.baseScale * 0.75);
		}
		if (mode == 2) {
			switch (frameId) {
			case 1:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_1, options);
				break;
			case 2:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_2, options);
				break;
			case 3:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_3, options);
				break;
			case 4:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_4, options);
				break;
			case 5:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_5, options);
				break;
			case 6:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_6, options);
				break;
			case 7:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_7, options);
				break;
			case 8:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_8, options);
				break;
			case 9:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_9, options);
				break;
			case 10:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_10, options);
				break;
			case 11:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_11, options);
				break;
			case 12:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_12, options);
				break;
			case 13:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_13, options);
				break;
			case 14:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_14, options);
				break;
			default:
				frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_14, options);
				break;
			}
		}
		// In mode 2 this switch finds no case, so the frameId choice stays. Modes with no case
		// here or above, such as 5 or 10, keep whatever frameBitmap an earlier call left, which is
		// null on the first call.
		switch (mode) {
		case 3:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_1, options);
			break;
		case 4:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_2, options);
			break;
		case 6:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_4, options);
			break;
		case 7:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_5, options);
			break;
		case 8:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_6, options);
			break;
		case 9:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_7, options);
			break;
		case 11:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_9, options);
			break;
		case 12:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_10, options);
			break;
		case 13:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_11, options);
			break;
		case 14:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_12, options);
			break;
		case 15:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_13, options);
			break;
		case 16:
			frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_14, options);
			break;
		default:
			break;
		}
		// The frame uses scale rather than baseScale, so a small bubble's frame gets 0.75 of its
		// base's factor.
		frameBitmap = scaleFrame(scale, frameBitmap);
		frame = overlay(scaledBase, frameBitmap);
	}

	public void onTouch(int touchTimer, float touchRadius, float touchX, float touchY) {
		float dx = touchX - x - halfWidth;
		float dy = touchY - y - halfHeight;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		// The hit radius is 40 × baseScale for both sizes. At baseScale 1.5 that is 60 px, wider
		// than a small bubble's 45 px half width.
		if (dist < 40.0f * this.baseScale) {
			// Holding the bubble still keeps it in place for the 15-tick pop, and timer 1 in step
			// restores its speed.
			this.dropSpeed = 0;
			this.timer = 15;
		}
	}

	/**
	 * Runs once per frame. A touch (touchTimer 9) is checked only while timer is 0, so taps
	 * during a pop are ignored. timer then counts 15 to 0 and drives points and the respawn.
	 */
	public void step(int bias, float touchRadius, int touchTimer, float touchX, float touchY) {
		if (touchTimer == 9 && this.timer == 0) {
			onTouch(touchTimer, touchRadius, touchX, touchY);
		}
		if (this.timer > 0) {
			timer--;
		}
		// onTouch sets timer to 15 and the decrement above runs in the same call, so points is 1 on
		// the touched frame and back to 0 on the next.
		if (this.timer == 14) {
			points = 1;
		}
		if (timer == 13) {
			points = 0;
		}
		// At timer 1 the pop ends. The speed for its size comes back, and the bubble respawns 2 to
		// 3 screen heights down. With height 800 and speed -3, it needs at least (1600 - 800) / 3
		// ≈ 267 ticks to reach the bottom edge.
		if (timer == 1) {
			if (large) {
				this.dropSpeed = -2;
			} else {
				this.dropSpeed = -3;
			}
			this.x = width * random.nextFloat();
			this.y = height * (random.nextFloat() + 2.0f);
		}
		// A bubble more than 80 px above the top, or one pushed out sideways by bias, respawns the
		// same way.
		if (this.y < -80.0f) {
			this.x = width * random.nextFloat();
			this.y = height * (2.0f + random.nextFloat());
		}
		if (this.x < -80.0f || this.x > width) {
			this.x = width * random.nextFloat();
			this.y = height * (2.0f + random.nextFloat());
		}
		// bias moves the bubble sideways each tick, and offsetX stays 0 within this class.
		this.x += this.offsetX + bias;
		this.y += this.dropSpeed;
		// The bubble is invisible when it lies wholly above the top (its bottom y + 2 × halfHeight
		// is at or above 0) or wholly below the bottom, as during the climb after a respawn.
		if (y + halfHeight * 2 <= 0 || y > height) {
			visible = false;
		} else {
			visible = true;
		}
	}
}
