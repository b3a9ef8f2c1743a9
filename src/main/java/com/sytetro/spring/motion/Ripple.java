package com.sytetro.spring.motion;

import android.content.Context;

/**
 * A ripple: sinks slowly, turning a little.
 */
public class Ripple extends Leaf {

	public Ripple(Context c, int w, int h, int kind, float scale) {
		super(c, w, h, kind, scale, 0.4f, 0.8f, 0.5f);
	}
}
