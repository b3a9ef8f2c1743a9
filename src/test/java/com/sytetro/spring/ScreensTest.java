/*
 * Robolectric tests for the splash, preview and settings activities and the wallpaper engine they
 * configure. Ad activity is seen only through log lines under the tag "Ads", which ads() collects.
 * Delays are driven by idling the main looper for set amounts of time, not by real waiting.
 */
package com.sytetro.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Returns, in order, the messages logged under "Ads" since the last call, then clears the log.
	 * Because of that reset, tests that compare exact lists see only the messages from their own
	 * steps.
	 */
	private static List<String> ads() {
		List<String> said = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			said.add(item.msg);
		}
		ShadowLog.clear();
		return said;
	}

	@Test
	public void splashOpensThePreviewAfterSixSecondsAndShowsTheLoadedInterstitial() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Idling 5 seconds and then 1 more pins the splash delay: nothing is started at 5 s, and
		// the preview is started by 6 s.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(WPPreview.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(View.GONE, splash.progressBar.getVisibility());
		// InterstitialAd.loadAd marks the ad as loaded at once, so show() is reached and logs its
		// unit id. The test compares that id with the admob_fulls string resource.
		assertTrue(ads().contains("interstitial shown: " + splash.getString(R.string.admob_fulls)));
	}

	@Test
	public void backDuringTheSplashOpensNothingLater() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		// Back is pressed and the activity is torn down before the delay ends. Idling 6 seconds
		// afterwards checks that the pending start of the preview was dropped.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void previewOpensTheLiveWallpaperPreviewForTheService() {
		WPPreview preview = Robolectric.buildActivity(WPPreview.class).setup().get();
		Intent intent = shadowOf(preview).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		// The extra must name WPService in this app's package, so the live wallpaper preview opens
		// on this service.
		assertEquals(new ComponentName(preview, WPService.class),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void settingsShowEveryEntryAndAChoiceReachesTheRunningEngine() {
		// The engine is created before the settings screen, and its fields are read right after
		// each setValue. The test therefore expects a preference change to reach the running
		// engine without any idling.
		FlowerEngine engine = (FlowerEngine) Robolectric.setupService(WPService.class).onCreateEngine();
		WPSetting setting = Robolectric.buildActivity(WPSetting.class).setup().get();
		// Twenty top-level entries are expected, so adding or removing one breaks this count.
		assertEquals(20, setting.getPreferenceScreen().getPreferenceCount());
		assertEquals("flower_settings_pro", setting.getPreferenceManager().getSharedPreferencesName());
		((ListPreference) setting.findPreference("bubble_number")).setValue("50");
		assertEquals(50, engine.bubbleNumber);
		((ListPreference) setting.findPreference("background")).setValue("4");
		assertEquals(4, engine.backgroundType);
		// After background "4" is chosen, the test also expects leavesNumber06 to read 50.
		assertEquals(50, engine.leavesNumber06);
	}

	@Test
	public void relatedEntriesOpenTheStoreAtTheirThemeAndShareSendsTheStoreLink() {
		WPSetting setting = Robolectric.buildActivity(WPSetting.class).setup().get();
		String[] themes = {"kittens", "winter", "garden", "halloween", "christmas", "aquarium", "autumn", "waterfall"};
		for (String theme : themes) {
			Preference entry = setting.findPreference("re_" + theme);
			assertNotNull(entry.getIcon());
			assertTrue(entry.getOnPreferenceClickListener().onPreferenceClick(entry));
			Intent intent = shadowOf(setting).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("market://search?q=" + theme + "+live+wallpaper", intent.getDataString());
		}
		Preference share = setting.findPreference("share_app");
		assertTrue(share.getOnPreferenceClickListener().onPreferenceClick(share));
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("market://details?id=com.sytetro.spring", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bannerFollowsTheScreenAndBackShowsTheLoadedInterstitialAndLeaves() {
		ActivityController<WPSetting> controller = Robolectric.buildActivity(WPSetting.class).setup();
		// setup() runs create, start and resume, so the banner logs its load first and its resume
		// second.
		assertEquals(List.of("banner load", "banner resume"), ads());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// The order is checked as well: the interstitial is shown on back, before the lifecycle
		// pauses and then destroys the banner.
		assertEquals(List.of("interstitial shown: ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", "banner pause", "banner destroy"), ads());
	}

	@Test
	public void onlyItsOwnFragmentNameIsValid() {
		WPSetting setting = Robolectric.buildActivity(WPSetting.class).setup().get();
		// isValidFragment accepts WPSetting's own class name and rejects the platform
		// PreferenceFragment name.
		assertTrue(setting.isValidFragment(WPSetting.class.getName()));
		assertFalse(setting.isValidFragment("android.preference.PreferenceFragment"));
	}
}
