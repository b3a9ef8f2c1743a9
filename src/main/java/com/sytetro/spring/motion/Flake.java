package com.sytetro.spring.motion;

import android.content.Context;

/**
 * A flake: floats down, drifting to the sides.
 */
public class Flake extends Leaf {

	public Flake(Context c, int w, int h, int kind, float scale) {
		super(c, w, h, kind, scale, 0.7f, 0.9f, 1.0f);
	}
}
