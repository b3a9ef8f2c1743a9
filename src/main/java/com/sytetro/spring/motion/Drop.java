package com.sytetro.spring.motion;

import android.content.Context;

/**
 * A drop: falls straight and fast, without turning.
 */
public class Drop extends Leaf {

	public Drop(Context c, int w, int h, int kind, float scale) {
		super(c, w, h, kind, scale, 0.1f, 3.0f, 0.0f);
	}
}
