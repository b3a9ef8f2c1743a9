package com.sytetro.spring.motion;

import android.content.Context;

/**
 * A small bubble: sinks slowly and barely turns.
 */
public class Bubble extends Leaf {

	public Bubble(Context c, int w, int h, int kind, float scale) {
		super(c, w, h, kind, scale, 0.3f, 0.6f, 0.2f);
	}
}
