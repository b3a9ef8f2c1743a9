package com.sytetro.spring.motion;

import android.content.Context;

/**
 * A blossom: drifts and turns as it floats down.
 */
public class Blossom extends Leaf {

	public Blossom(Context c, int w, int h, int kind, float scale) {
		super(c, w, h, kind, scale, 0.8f, 1.0f, 2.0f);
	}
}
