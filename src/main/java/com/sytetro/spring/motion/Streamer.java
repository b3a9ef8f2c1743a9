package com.sytetro.spring.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sytetro.spring.R;

/**
 * The bee. It flies from right to left in a gentle wave and is pushed away from a touch as a leaf
 * is; once it has left, it comes back on the far side at a random height. Its strip of four frames
 * is drawn through the sensor.
 */
public class Streamer extends Leaf {
	public MotionSensor sensor;
	private float wave = 0.0f;

	public Streamer(Context c, MotionSensor sensor, int w, int h, int kind, float scale) {
		super(c, w, h, kind, scale);
		this.speedX = -2.0f * scale;
		this.speedY = scale;
		this.x = this.width;
		this.y = this.height * (0.2f + 0.6f * random.nextFloat());
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap frame = scaleFrame(scale, BitmapFactory.decodeResource(c.getResources(), R.drawable.bee, options));
		this.sensor = sensor;
		this.sensor.addSprite(frame, x, y, 80, 4, true);
	}

	@Override
	public void update(int bias, float touchRadius, int touchTimer, float touchX, float touchY) {
		if (touchTimer > 0) {
			this.onTouch(touchTimer, touchRadius, touchX, touchY);
		}
		// Respawn on the right
		if (x < -100.0f || x > width * 1.3) {
			this.x = (float) (width * 1.2);
			this.y = this.height * (0.2f + 0.6f * random.nextFloat());
		}
		this.wave += 0.05f;
		this.x += this.speedX + bias;
		this.y += (float) Math.sin(this.wave) * this.speedY;
	}
}
