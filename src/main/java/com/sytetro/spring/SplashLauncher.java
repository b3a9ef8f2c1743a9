/*
 * Runs when the splash delay ends: it opens the preview screen, finishes the splash, hides its
 * progress bar and shows the interstitial if it has loaded.
 */
package com.sytetro.spring;

import android.content.Intent;
import android.view.View;

class SplashLauncher implements Runnable {

	final SplashScreen screen;
	SplashLauncher(SplashScreen splashScreen)
	{
		screen = splashScreen;
	}

	@Override
	public void run()
	{
		Intent intent = new Intent(screen, WPPreview.class);
		screen.startActivity(intent);
		screen.finish();
		screen.progressBar.setVisibility(View.GONE);
		screen.showInterstitial();
	}
}
