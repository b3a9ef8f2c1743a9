/*
 * Checks FlowerEngine as WPService creates it, under Robolectric with native graphics. The tests
 * cover its defaults, how committed preferences change a live engine, how the background fits the
 * surface, how the sprite sets fill and empty, and how taps and drags act. Most tests draw frames
 * synchronously by running a RenderThread over a proxy surface that stops it after a set number of
 * posts. shown() and the thread tests let the engine draw on its own thread and poll the shared
 * post counter.
 */
package com.sytetro.spring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.sytetro.spring.motion.Bubble2;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own service.
	 */
	private final WPService service = Robolectric.setupService(WPService.class);
	/**
	 * This is the store the engine reads, so commits here reach new engines and live ones.
	 */
	private final SharedPreferences prefs = service.getSharedPreferences(service.prefsName, 0);
	/**
	 * Counts every proxy surface call other than lockCanvas; the tests treat these as posted
	 * frames.
	 */
	private final AtomicInteger posted = new AtomicInteger();
	private Bitmap screen;

	private FlowerEngine engine() {
		return (FlowerEngine) service.onCreateEngine();
	}

	// Draws n frames of a w x h surface on this thread, through a RenderThread of the engine's.
	private void frames(FlowerEngine engine, int w, int h, int n) {
		if (screen == null || screen.getWidth() != w) {
			screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		// run() is called directly below, so the frames are drawn on the test thread and no thread
		// is started.
		RenderThread thread = new RenderThread(engine);
		// Swaps in a proxy surface whose every nth post calls stopRendering; with n = 3, posts 1
		// and 2 pass and post 3 asks the loop to end.
		engine.surfaceHolder = PhoneRun.surface(screen, () -> {
			if (posted.incrementAndGet() % n == 0) {
				thread.stopRendering();
			}
		});
		// Reset before run, so the modulo counts from this call and not from earlier frames.
		posted.set(0);
		thread.run();
	}

	private static int[] leaves(FlowerEngine e) {
		return new int[] {e.leavesNumber01, e.leavesNumber02, e.leavesNumber03, e.leavesNumber04, e.leavesNumber05,
				e.leavesNumber06, e.leavesNumber07, e.leavesNumber08, e.leavesNumber09};
	}

	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	private void waitForFrames(int count) throws InterruptedException {
		// It has no timeout of its own; the tests that wait set a JUnit timeout.
		while (posted.get() < count) {
			Thread.sleep(5);
		}
	}

	// Shows a new engine on a 480x800 surface, as the wallpaper host does, and waits for frames.
	private FlowerEngine shown() throws InterruptedException {
		FlowerEngine engine = engine();
		screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Unlike frames(), this surface only counts posts, and the engine's own thread posts once
		// the engine is visible.
		engine.onSurfaceCreated(PhoneRun.surface(screen, posted::incrementAndGet));
		engine.onVisibilityChanged(true);
		waitForFrames(3);
		return engine;
	}

	@Test
	public void serviceCreatesAnEngineWithDefaultsArtAndSounds() {
		// A fresh engine with empty preferences; its default leaf counts differ from the
		// background 1 preset checked below.
		FlowerEngine engine = engine();
		assertEquals(1, engine.backgroundType);
		assertEquals(10, engine.backgroundTime);
		assertEquals(30, engine.bubbleNumber);
		assertTrue(engine.bubbleEnabled && engine.bubbleSound && engine.beeEnabled && engine.butterflyEnabled);
		assertFalse(engine.backgroundSlide || engine.bubblePoint);
		assertArrayEquals(new int[] {15, 10, 0, 10, 0, 0, 0, 15, 0}, leaves(engine));
		assertEquals(32, engine.flowerBitmap9.getWidth());
		assertEquals(60, engine.brokenBubble4.getWidth());
		assertTrue(engine.soundBubble > 0 && engine.soundBubble2 > 0);
	}

	@Test
	public void storedSettingsAreReadAndTheFreeBubbleBackgroundOverrides() {
		prefs.edit().putString("background", "3").putBoolean("background_slide", true).putString("background_time", "30")
				.putBoolean("bubble_alow", false).putString("bubble_number", "12").putString("bubble_background", "6")
				.putString("bubble_background_free", "2").putBoolean("bee_alow", false).putInt("leaves_number_05", 7).commit();
		FlowerEngine engine = engine();
		assertEquals(3, engine.backgroundType);
		assertTrue(engine.backgroundSlide);
		assertEquals(30, engine.backgroundTime);
		assertFalse(engine.bubbleEnabled || engine.beeEnabled);
		assertEquals(12, engine.bubbleNumber);
		assertEquals(7, engine.leavesNumber05);
		// A free bubble background of 2 overrides bubble_background 6 and becomes 11; a free value
		// of 1 stays 1, and 0 leaves the stored 6 in force.
		assertEquals(11, engine.bubbleBackground);

		prefs.edit().putString("bubble_background_free", "1").commit();
		assertEquals(1, engine().bubbleBackground);
		prefs.edit().putString("bubble_background_free", "0").commit();
		assertEquals(6, engine().bubbleBackground);
	}

	@Test
	public void backgroundAndSlideWriteTheirLeafPresets() {
		FlowerEngine engine = engine();
		// Each row is a background value followed by the nine leaf counts it writes; one engine
		// goes through every row, so each commit rewrites the counts of a live engine.
		int[][] presets = {{1, 10, 10, 0, 0, 0, 0, 0, 30, 0}, {4, 0, 0, 0, 0, 0, 50, 0, 0, 15},
				{2, 10, 10, 0, 0, 0, 0, 0, 30, 0}, {6, 0, 15, 20, 0, 0, 0, 0, 0, 0}, {3, 10, 10, 0, 0, 0, 0, 0, 30, 0},
				{8, 0, 15, 0, 20, 20, 0, 0, 0, 0}, {7, 10, 10, 0, 0, 0, 0, 0, 30, 0}, {9, 0, 15, 0, 20, 0, 30, 0, 0, 0},
				{11, 0, 0, 20, 0, 20, 0, 0, 20, 0}, {5, 0, 0, 20, 0, 20, 0, 0, 20, 0}};
		for (int[] preset : presets) {
			prefs.edit().putString("background", "" + preset[0]).commit();
			assertEquals(preset[0], engine.backgroundType);
			assertArrayEquals("background " + preset[0], Arrays.copyOfRange(preset, 1, 10), leaves(engine));
		}
		// Turning the slide on writes its own preset whatever the background is, which is 5 at
		// this point.
		prefs.edit().putBoolean("background_slide", true).commit();
		assertTrue(engine.backgroundSlide);
		assertArrayEquals(new int[] {15, 8, 0, 15, 0, 0, 0, 20, 0}, leaves(engine));
		// Turning the slide off in the same commit as background 4 brings back background 4's
		// counts, with 50 in set six.
		prefs.edit().putString("background", "4").putBoolean("background_slide", false).commit();
		assertFalse(engine.backgroundSlide);
		assertEquals(50, engine.leavesNumber06);
	}

	@Test
	public void freeValuesAreCoercedResetClearsTheScoreAndOtherKeysUpdateTheirFields() {
		FlowerEngine engine = engine();
		// A free background of 3 is written back to the store as 1.
		prefs.edit().putString("background_free", "3").commit();
		assertEquals("1", prefs.getString("background_free", null));
		// A free bubble background of 5 becomes 11 in both the field and the store, while 1 is
		// kept as it is.
		prefs.edit().putString("bubble_background_free", "5").commit();
		assertEquals(11, engine.bubbleBackground);
		assertEquals("11", prefs.getString("bubble_background_free", null));
		prefs.edit().putString("bubble_background_free", "1").commit();
		assertEquals(1, engine.bubbleBackground);

		engine.score = 7;
		// The reset flag zeroes the score and is written back as false.
		prefs.edit().putBoolean("bubble_reset", true).commit();
		assertEquals(0, engine.score);
		assertFalse(prefs.getBoolean("bubble_reset", true));

		prefs.edit().putString("bubble_number", "40").putString("bubble_background", "3").putBoolean("butterfly_alow", false)
				.putBoolean("bubble_sound", false).putString("background_time", "60").commit();
		assertEquals(40, engine.bubbleNumber);
		assertEquals(3, engine.bubbleBackground);
		assertFalse(engine.butterflyEnabled || engine.bubbleSound);
		assertEquals(60, engine.backgroundTime);
	}

	@Test(timeout = 10000)
	public void visibleEngineDrawsFramesOnItsSurface() throws Exception {
		// The engine is hidden before the checks, so its thread stops changing the sets while they
		// are read.
		FlowerEngine engine = shown();
		engine.onVisibilityChanged(false);
		// The background is fitted to the surface height of 800.
		assertEquals(800, engine.wallpaperBitmap.getHeight());
		assertFalse(engine.leafSet01.isEmpty() || engine.bees.isEmpty() || engine.butterflies.isEmpty());
	}

	@Test
	public void backgroundIsScaledToTheHeightAndCentredInPortraitAndLandscape() {
		FlowerEngine portrait = engine();
		// One frame on a 480x800 surface fits the background to the height: it is 960 wide, placed
		// at (480 - 960) / 2 = -240.
		frames(portrait, 480, 800, 1);
		assertEquals(960, portrait.wallpaperBitmap.getWidth());
		assertEquals(-240.0f, portrait.backgroundX, 0);
		assertEquals(1.5f, portrait.zoom, 0.001f);
		int background = BitmapFactory.decodeResource(service.getResources(), R.drawable.spring1_800).getPixel(0, 0);
		assertEquals(background, screen.getPixel(0, 400));

		FlowerEngine landscape = engine();
		// On 800x480 the background is 853 wide, and (800 - 853) / 2 in int arithmetic is -26.5
		// cut to -26.
		frames(landscape, 800, 480, 1);
		assertEquals(853, landscape.wallpaperBitmap.getWidth());
		assertEquals(480, landscape.wallpaperBitmap.getHeight());
		assertEquals(-26.0f, landscape.backgroundX, 0);
		assertEquals(0.4f, landscape.zoom, 0.001f);
		assertEquals(120.0f, landscape.touchSlop, 0.01f);
	}

	@Test
	public void setsFillUpToTheirLimitsAndEmptyWhenALimitDropsOrTheFeatureIsOff() {
		SharedPreferences.Editor edit = prefs.edit();
		for (int i = 1; i <= 9; i++) {
			edit.putInt("leaves_number_0" + i, 1);
		}
		edit.putString("bubble_number", "1").commit();
		FlowerEngine engine = engine();
		// Three frames fill each set to one member, bees and butterflies included.
		frames(engine, 480, 800, 3);
		Set[] sets = {engine.leafSet01, engine.leafSet02, engine.leafSet03, engine.leafSet04, engine.leafSet05, engine.leafSet06,
				engine.leafSet07, engine.leafSet08, engine.leafSet09, engine.breakableBubbles, engine.bees, engine.butterflies};
		for (Set set : sets) {
			assertEquals(1, set.size());
		}
		// Lowering a limit to 0 or turning a feature off must empty its set on the next frame;
		// untouched sets keep their member.
		prefs.edit().putInt("leaves_number_01", 0).putBoolean("bubble_alow", false).putBoolean("bee_alow", false)
				.putBoolean("butterfly_alow", false).commit();
		frames(engine, 480, 800, 1);
		assertTrue(engine.leafSet01.isEmpty() && engine.breakableBubbles.isEmpty());
		assertTrue(engine.bees.isEmpty() && engine.butterflies.isEmpty());
		assertEquals(1, engine.leafSet02.size());
	}

	@Test
	public void bubblesShowThePictureOfTheirSetting() {
		prefs.edit().putString("bubble_number", "1").commit();
		FlowerEngine engine = engine();
		frames(engine, 480, 800, 1);
		Bubble2 bubble = (Bubble2) engine.breakableBubbles.iterator().next();
		// With the default bubble background the bubble has no picture frame.
		assertNull(bubble.frame);
		// Setting 3 gives the bubble a frame the size of its scaled base, with the b_1 picture
		// centred in it as BaseSprite.overlay builds one.
		prefs.edit().putString("bubble_background", "3").commit();
		frames(engine, 480, 800, 1);
		int picture = BitmapFactory.decodeResource(service.getResources(), R.drawable.b_1).getPixel(24, 24);
		assertEquals(picture, bubble.frame.getPixel(bubble.frame.getWidth() / 2, bubble.frame.getHeight() / 2));
		assertEquals(bubble.scaledBase.getWidth(), bubble.frame.getWidth());
	}

	@Test
	public void tapPopsTheBubbleUnderItAndScoresAndAMissDoesNot() {
		prefs.edit().putString("bubble_number", "1").putBoolean("bubble_point", true).commit();
		FlowerEngine engine = engine();
		frames(engine, 480, 800, 2);
		Bubble2 bubble = (Bubble2) engine.breakableBubbles.iterator().next();
		float half = bubble.scaledBase.getWidth() / 2.0f;
		// The first tap is 200 pixels above the bubble's centre, a miss, so the timer and score
		// stay 0 after the next frame.
		engine.onTouchEvent(touch(MotionEvent.ACTION_UP, bubble.x + half, bubble.y + half - 200));
		frames(engine, 480, 800, 1);
		assertEquals(0, bubble.timer);
		assertEquals(0, engine.score);

		// A tap on the centre pops the bubble: the timer starts at 14, the score goes to 1, the
		// third broken-bubble bitmap is used and the bubble sound plays.
		engine.onTouchEvent(touch(MotionEvent.ACTION_UP, bubble.x + half, bubble.y + half));
		frames(engine, 480, 800, 1);
		assertEquals(14, bubble.timer);
		assertEquals(1, engine.score);
		assertSame(engine.brokenBubble3, engine.burstBitmap);
		assertTrue(shadowOf(engine.soundPool).wasResourcePlayed(R.raw.bubble));
		// After 13 more frames the popped bubble has been moved below the 800-pixel screen, and no
		// second point was scored.
		frames(engine, 480, 800, 13);
		assertTrue(bubble.y > 800);
		assertEquals(1, engine.score);
	}

	@Test
	public void touchesAreEnabledAndOnesBeyondTheSlopShiftTheScrollWhileTheTimerRuns() throws Exception {
		FlowerEngine engine = engine();
		// Reads the engine's window flags by reflection; a clear FLAG_NOT_TOUCHABLE means the
		// engine gets touches.
		Field flags = WallpaperService.Engine.class.getDeclaredField("mWindowFlags");
		flags.setAccessible(true);
		assertEquals(0, flags.getInt(engine) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 10));
		assertEquals(0, engine.touchTimer);
		// A 200-pixel move starts the timer at 10 but does not scroll yet.
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 10));
		assertEquals(10, engine.touchTimer);
		assertEquals(0, engine.scrollOffset);
		// Moving back right shifts the scroll to 2, a repeat at the same x keeps it, and moving
		// left again returns it to 0.
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 10));
		assertEquals(2, engine.scrollOffset);
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 10));
		assertEquals(2, engine.scrollOffset);
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 10));
		assertEquals(0, engine.scrollOffset);
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 10));
		// The offset holds through the 10 frames of the timer and drops back to 0 on the next
		// frame.
		frames(engine, 480, 800, 10);
		assertEquals(2, engine.scrollOffset);
		frames(engine, 480, 800, 1);
		assertEquals(0, engine.scrollOffset);
	}

	@Test(timeout = 10000)
	public void hidingStopsTheThreadAndSurfaceLossJoinsItAndFreesTheArt() throws Exception {
		FlowerEngine engine = shown();
		// Once hidden, no post arrives between two samples taken 100 ms apart, so the engine's
		// thread has stopped.
		engine.onVisibilityChanged(false);
		Thread.sleep(100);
		int seen = posted.get();
		Thread.sleep(100);
		assertEquals(seen, posted.get());

		// Shown again, the thread resumes; losing the surface then stops the posting, recycles the
		// art and empties the sets.
		engine.onVisibilityChanged(true);
		waitForFrames(seen + 3);
		engine.onSurfaceDestroyed(engine.surfaceHolder);
		seen = posted.get();
		Thread.sleep(50);
		assertEquals(seen, posted.get());
		assertTrue(engine.wallpaperBitmap.isRecycled() && engine.flowerBitmap9.isRecycled());
		assertTrue(engine.leafSet01.isEmpty() && engine.leafSet08.isEmpty());
		assertTrue(engine.brokenBubble1.isRecycled() && engine.butterflies.isEmpty());
	}

	@Test
	public void engineNeverShownCanLoseItsSurfaceAndBeDestroyed() {
		// The surface is gained and lost without the engine ever being visible, so no thread ran;
		// teardown must still recycle the art, and onDestroy must not throw.
		FlowerEngine engine = engine();
		engine.onSurfaceCreated(PhoneRun.surface(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888), posted::incrementAndGet));
		engine.onSurfaceDestroyed(engine.surfaceHolder);
		assertTrue(engine.flowerBitmap1.isRecycled() && engine.brokenBubble4.isRecycled());
		engine.onDestroy();
	}
}
