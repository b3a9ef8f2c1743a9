/*
 * Robolectric tests with native graphics for the animated sprites, each built for a 480 by 800
 * screen and stepped by calling update directly. They cover a butterfly that flies to a rest
 * point, holds there and then leaves. They also cover a two-frame strip drawn by MotionSensor, and
 * a leaf and a bee that are pushed away by a touch and wrap at the screen edges.
 */
package com.sytetro.spring.motion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void butterflySteersToItsRestThenLeavesAndComesBack() {
		Butterfly butterfly = new Butterfly(context, new MotionSensor(), 480, 800, 2, 1.0f);
		// The rest point is 26% of the width and 84% of the height: 124.8 and 672.
		float restX = 0.26f * 480;
		float restY = 0.84f * 800;
		butterfly.x = restX + 60;
		butterfly.y = restY;
		// Starting 60 px right of rest, a single step must move the butterfly more than 10 px
		// toward it.
		butterfly.update(0, 100, 0, 0, 0);
		assertTrue(butterfly.x < restX + 50);

		butterfly.x = restX + 10;
		for (int i = 0; i < 31; i++) {
			butterfly.update(0, 100, 0, 0, 0);
		}
		// Starting 10 px away, 31 steps must leave it held 8 px right of rest, level with it.
		assertEquals(restX + 8, butterfly.x, 0.01f);
		assertEquals(restY, butterfly.y, 0.01f);
		for (int i = 0; i < 10; i++) {
			butterfly.update(0, 100, 0, 0, 0);
		}
		// Ten more steps must take it up and to the left of the rest point.
		assertTrue(butterfly.x < restX && butterfly.y < restY);
		// The 1000-step cap makes the test fail, rather than hang, if the butterfly never leaves
		// past the right edge.
		for (int i = 0; i < 1000 && butterfly.x < 480; i++) {
			butterfly.update(0, 100, 0, 0, 0);
		}
		assertTrue(butterfly.x > 480);
	}

	@Test
	public void stripShowsItsNextFrameEvery80MillisAndLoops() {
		Bitmap strip = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		strip.eraseColor(Color.RED);
		// The strip holds two 10 px frames: red on the left and blue on the right.
		for (int x = 10; x < 20; x++) {
			for (int y = 0; y < 10; y++) {
				strip.setPixel(x, y, Color.BLUE);
			}
		}
		MotionSensor sensor = new MotionSensor();
		sensor.addSprite(strip, 0, 0, 80, 2, true);
		Bitmap screen = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// With 80 ms frames, 0 shows red, 80 shows blue, 150 is still blue (70 ms into the frame),
		// and 160 wraps back to red.
		long[] times = {0, 80, 150, 160};
		int[] seen = new int[times.length];
		for (int i = 0; i < times.length; i++) {
			sensor.advance(times[i]);
			sensor.draw(new Canvas(screen));
			seen[i] = screen.getPixel(5, 5);
		}
		assertArrayEquals(new int[] {Color.RED, Color.BLUE, Color.BLUE, Color.RED}, seen);
	}

	@Test
	public void leavesAndTheBeeArePushedFromATouchAndComeBack() {
		Leaf leaf = new Leaf(context, 480, 800, 1, 1.0f);
		leaf.x = 100;
		leaf.y = 100;
		// The last two arguments are 50 px to the right of the leaf, and the leaf must move left
		// by more than 10 px.
		leaf.update(0, 200, 9, 150, 100);
		assertTrue(leaf.x < 90);
		// A leaf just below the bottom must wrap to above the top.
		leaf.y = 801;
		leaf.update(0, 200, 0, 0, 0);
		assertTrue(leaf.y < 0);

		Streamer bee = new Streamer(context, new MotionSensor(), 480, 800, 1, 1.0f);
		bee.x = 200;
		bee.y = 400;
		bee.update(0, 200, 9, 250, 400);
		assertTrue(bee.x < 190);
		bee.x = -150;
		bee.update(0, 200, 0, 0, 0);
		// A bee far past the left edge must reappear at 480 × 1.2 − 2 = 574, right of the screen.
		// Its y must land between 80 and 720.
		assertEquals(480 * 1.2f - 2, bee.x, 0.01f);
		assertTrue(bee.y > 0.1f * 800 && bee.y < 0.9f * 800);
	}
}
