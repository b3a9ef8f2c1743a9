package com.sytetro.spring.motion;

import android.content.Context;

/**
 * A dot: falls steadily, without turning.
 */
public class Dot extends Leaf {

	public Dot(Context c, int w, int h, int kind, float scale) {
		super(c, w, h, kind, scale, 0.2f, 1.8f, 0.0f);
	}
}
