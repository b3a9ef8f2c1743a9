package com.sytetro.spring.motion;

import android.content.Context;

/**
 * A petal: drifts widely, falls slowly and turns fast.
 */
public class Petal extends Leaf {

	public Petal(Context c, int w, int h, int kind, float scale) {
		super(c, w, h, kind, scale, 1.0f, 1.2f, 3.0f);
	}
}
