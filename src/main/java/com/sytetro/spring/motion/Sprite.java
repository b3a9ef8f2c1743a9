package com.sytetro.spring.motion;

import android.content.Context;

/**
 * A sprite: falls quickly, spinning.
 */
public class Sprite extends Leaf {

	public Sprite(Context c, int w, int h, int kind, float scale) {
		super(c, w, h, kind, scale, 0.5f, 2.0f, 4.0f);
	}
}
