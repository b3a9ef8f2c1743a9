package com.sytetro.spring.motion;

import android.content.Context;

import java.util.Random;

/**
 * A falling sprite. Each frame it drifts by its speed plus the scroll bias, falls and turns; a
 * touch pushes it away, and once it has left the screen it comes back at a random x above the top.
 * The other falling kinds differ only in the drift, fall and turn that their constructors give.
 */
public class Leaf extends BaseSprite {
	public float x, y;
	public float angle = 0.0f;
	protected int width, height;
	protected float speedX;			// drift per frame, left or right
	protected float speedY;			// fall per frame
	protected float spin;			// turn per frame, in degrees
	protected Random random = new Random();

	public Leaf(Context c, int w, int h, int kind, float scale) {
		this(c, w, h, kind, scale, 0.6f, 1.5f, 1.5f);
	}

	protected Leaf(Context c, int w, int h, int kind, float scale, float drift, float fall, float turn) {
		super(c);
		this.width = w;
		this.height = h;
		// Every sprite of a kind gets its own pace and direction around the kind's values.
		this.speedX = drift * scale * (2.0f * random.nextFloat() - 1.0f);
		this.speedY = fall * scale * (0.7f + 0.6f * random.nextFloat());
		this.spin = turn * (2.0f * random.nextFloat() - 1.0f);
		comeBack();
	}

	private void comeBack() {
		this.x = width * random.nextFloat();
		this.y = -50.0f - height * 0.2f * random.nextFloat();
	}

	/**
	 * Pushes the sprite away from a touch within `touchRadius` pixels, as Butterfly.onTouch does.
	 */
	protected void onTouch(int touchTimer, float touchRadius, float touchX, float touchY) {
		float dx = touchX - x;
		float dy = touchY - y;
		float d = (float) Math.sqrt(dx * dx + dy * dy);
		if (d < touchRadius) {
			float g = (touchRadius - d) / d;
			x -= dx * g * touchTimer / 45;
			y -= dy * g * touchTimer / 45;
		}
	}

	public void update(int bias, float touchRadius, int touchTimer, float touchX, float touchY) {
		if (touchTimer > 0) {
			this.onTouch(touchTimer, touchRadius, touchX, touchY);
		}
		this.x += this.speedX + bias;
		this.y += this.speedY;
		this.angle += this.spin;
		// Below the bottom, or far off a side
		if (y > height || x < -0.2f * width || x > 1.2f * width) {
			comeBack();
		}
	}
}
