/*
 * Runs the app's main flows end to end and prints what each step observed; EngineTest also uses
 * its helper surface to capture frames.
 */
package com.sytetro.spring;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.sytetro.spring.motion.Bubble2;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here, not a test: Robolectric is the phone, and this does the phone's part. It
 * launches the splash, follows into WPPreview, runs the wallpaper on a 480x800 surface with a tap
 * and writes its last frame to target/wallpaper.png, then opens WPSetting as the picker does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRun {

	// A surface whose canvas draws into the bitmap, as the wallpaper host's surface would; each
	// posted frame runs `posted`.
	static SurfaceHolder surface(Bitmap screen, Runnable posted) {
		// lockCanvas returns a new canvas over the bitmap on each call; every other holder call,
		// such as unlockCanvasAndPost, runs the callback and returns null.
		return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						return new Canvas(screen);
					}
					posted.run();
					return null;
				});
	}

	static void say(String line) {
		System.out.println("[phone] " + line);
	}

	static void ads() {
		// Prints what was logged under the Ads tag, then clears the log so the next call shows
		// only new lines.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			say("ads stand-in: " + item.msg);
		}
		ShadowLog.clear();
	}

	@Test
	public void run() throws Exception {
		say("launcher starts SplashScreen");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		say("splash shows progressBar1, visible: " + splash.progressBar.isShown());
		// Runs the main looper's tasks due within six seconds, so the splash's delayed work
		// happens without waiting in real time.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		say("after 6 s: opened " + next.getComponent().getShortClassName() + ", splash finished: " + splash.isFinishing()
				+ ", bar shown: " + splash.progressBar.isShown());
		ads();

		// The preview is started with the intent the splash sent.
		WPPreview preview = Robolectric.buildActivity(WPPreview.class, next).setup().get();
		Intent live = shadowOf(preview).getNextStartedActivity();
		say("WPPreview opened " + live.getAction() + " for "
				+ live.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT) + ", finished: " + preview.isFinishing());

		say("wallpaper host: WPService creates its engine, 480x800 surface, visible");
		WPService service = Robolectric.setupService(WPService.class);
		FlowerEngine engine = (FlowerEngine) service.onCreateEngine();
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Posts need no counting here, so the callback does nothing.
		SurfaceHolder holder = surface(screen, () -> { });
		engine.onSurfaceCreated(holder);
		engine.onVisibilityChanged(true);
		say("settings change on the running engine: every leaf kind on, points shown");
		// The settings are written after the engine is visible, to show that a running engine
		// picks the changes up.
		SharedPreferences.Editor edit = service.getSharedPreferences(service.prefsName, 0).edit();
		for (int i = 1; i <= 9; i++) {
			edit.putInt("leaves_number_0" + i, 3);
		}
		edit.putBoolean("bubble_point", true).commit();
		// This is real time, in which the engine's own thread keeps drawing.
		Thread.sleep(3000);
		// The sets are read under the holder's monitor, which the tap loop also takes.
		synchronized (holder) {
			say("leaf sets: " + engine.leafSet01.size() + " " + engine.leafSet02.size() + " " + engine.leafSet03.size() + " "
					+ engine.leafSet04.size() + " " + engine.leafSet05.size() + " " + engine.leafSet06.size() + " "
					+ engine.leafSet07.size() + " " + engine.leafSet08.size() + " " + engine.leafSet09.size()
					+ ", bees " + engine.bees.size() + ", butterflies " + engine.butterflies.size()
					+ ", bubbles " + engine.breakableBubbles.size());
		}
		// Bubbles rise and come back from below, so wait for one on the screen and tap it.
		boolean tapped = false;
		// Makes at most 500 tries 20 ms apart, about ten seconds. A bubble qualifies when it is
		// visible, above y 700 and not already popping (timer 0), and tapped keeps it to one tap.
		for (int tries = 0; !tapped && tries < 500; tries++) {
			Thread.sleep(20);
			synchronized (holder) {
				for (Bubble2 bubble : (Set<Bubble2>) engine.breakableBubbles) {
					if (bubble.visible && bubble.y < 700 && bubble.timer == 0 && !tapped) {
						float half = bubble.scaledBase.getWidth() / 2.0f;
						say("tap on the bubble at " + (int) (bubble.x + half) + "," + (int) (bubble.y + half));
						// Aims at the bubble's centre, half its scaled base width in from its
						// corner.
						engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bubble.x + half, bubble.y + half, 0));
						tapped = true;
					}
				}
			}
		}
		// Gives the engine's thread a second to draw the pop before the score is read.
		Thread.sleep(1000);
		say("score after the tap: " + engine.score);
		// The engine is hidden before its surface goes, so the screen bitmap keeps the last frame
		// drawn.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		// The target directory must already exist, or opening the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("hidden, surface gone; last frame written to target/wallpaper.png");

		say("wallpaper picker's Settings button opens WPSetting");
		WPSetting setting = Robolectric.buildActivity(WPSetting.class).setup().get();
		// Lists only the screen's top-level entries, by key and title.
		PreferenceScreen entries = setting.getPreferenceScreen();
		for (int i = 0; i < entries.getPreferenceCount(); i++) {
			say("  entry " + entries.getPreference(i).getKey() + ": " + entries.getPreference(i).getTitle());
		}
		ads();
	}
}
