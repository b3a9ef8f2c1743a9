package com.sytetro.spring.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sytetro.spring.R;

import java.util.Random;

public class Butterfly extends BaseSprite {

	public Bitmap frame;
	private Bitmap bitmap;
	public MotionSensor layer;
	private Random random = new Random();

	public float x, y;
	private int type = 1;
	private int width, height;
	private int speedX = -2;
	private int speedY = 0;
	private float centerX = 70.0f;		//蝴蝶中心X坐标
	private float centerY = 45.0f;		//蝴蝶中心Y坐标
	private float steerX = .26f;			//蝴蝶降落目标X坐标
	private float steerY = .84f;			//蝴蝶降落目标Y坐标
	private boolean resting = false;					//蝴蝶是否在树枝休息
	private int pauseTicks = 0;			//降落在树枝上暂倒计时

	public Butterfly(Context c, MotionSensor layer, int w, int h, int type, float scale) {
		super(c);
		this.width = w;
		this.height = h;
		this.type = type;
		this.centerX *= scale;
		this.centerY *= scale;
		this.x = this.width;
		// Start between 0.4 and 0.8 of the height. Type 1 overrides this and starts below the
		// screen.
		this.y = this.height * (float) (0.8 - 0.4 * this.random.nextFloat());
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		if (this.type == 1) {
			bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.butterfly1, options);
			y = (float) (this.height * 1.1);
			this.speedX = -1;
			this.speedY = -1;
		} else if (this.type == 2) {
			bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.butterfly2, options);
		}
		frame = scaleFrame(scale, bitmap);
		this.layer = layer;
		this.layer.addSprite(frame, x, y, 80, 5, true);
	}

	/**
	 * s is the pull radius (the touch radius). Outside it nothing happens. Between s and 20 px
	 * the butterfly drifts toward (0.26 w, 0.84 h). With s = 100 and d = 50, g = 1, so it moves
	 * 2/9 of the gap.
	 */
	private void steer(float s) {
		float dx = steerX * this.width - x;
		float dy = steerY * this.height - y;
		float d = (float) Math.sqrt(dx * dx + dy * dy);
		// Drift toward the landing point
		if (d < s && d > 20.0f) {
			float g = (s - d) / d;
			x += dx * g * 2.0f / 9.0f;
			y += dy * g * 2.0f / 9.0f;
		}
		// Close enough: stop, count down, then rest
		else if (d < 20.0f) {
			speedX = 0;
			speedY = 0;
			if (pauseTicks == 0) {
				pauseTicks = 30;
			} else if (pauseTicks == 1) {
				resting = true;
				pauseTicks = 0;
			} else {
				pauseTicks--;
			}
		}
	}

	/**
	 * Pushes the butterfly away from a touch within `touchRadius` pixels of its centre. Strength
	 * grows as the touch gets closer and scales with touchTimer / 45.
	 */
	public void onTouch(int touchTimer, float touchRadius, float touchX, float touchY) {
		float dx = touchX - centerX - x;
		float dy = touchY - centerY - y;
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
		// Respawn
		if (x < -100.0f || x > width * 1.3) {
			if (this.type == 1) {
				x = (float) (width * 1.2);
				y = this.height * (float) (1.2 - 0.4 * random.nextFloat());
				this.speedX = -1;
				this.speedY = -1;
			} else {
				x = (float) (width * 1.3);
				y = this.height * (float) (0.9 - 0.5 * random.nextFloat());
				this.speedX = -2;
				this.speedY = 0;
			}
			this.resting = false;
		}
		// Movement
		this.x += this.speedX + bias;
		this.y += this.speedY;

		// Speeds set here take effect on the next call. A resting butterfly climbs up-left, then
		// above 0.6 h it dips and speeds left until it leaves and respawns.
		if (this.resting) {
			this.speedY = -2;
			this.speedX = -1;
			if (y < 0.6 * this.height) {
				this.speedY = 1;
				this.speedX = -3;
			}
		} else {
			this.steer(touchRadius);
		}
	}

}
