package com.sytetro.spring;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Launch screen. It shows a progress bar and starts loading an interstitial, then hands off to
 * SplashLauncher after delayMillis.
 */
public class SplashScreen extends Activity{
	ProgressBar progressBar;
	/**
	 * 6000 ms, so the next screen opens six seconds after onCreate.
	 */
	private static int delayMillis = 6000;
	private InterstitialAd interstitialAd;
	private Handler startHandler;
	
		// Invoke showInterstitial() when you are ready to display an interstitial.
		final void showInterstitial() {
		    // An ad that has not finished loading is skipped, not waited for.
		    if (interstitialAd.isLoaded()) {
		    	interstitialAd.show();
		    }
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		
		progressBar = findViewById(R.id.progressBar1);
		
		// Instantiate the interstitial ad and loads a new ad.
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId(getString(R.string.admob_fulls));
	    AdRequest interstitialRequest = new AdRequest.Builder().build();
	    interstitialAd.loadAd(interstitialRequest);
		
		// Launch the next screen once the splash delay has passed
        startHandler = new Handler();
        startHandler.postDelayed(new SplashLauncher(this), delayMillis);
	}
	
	@Override
	protected void onDestroy() {
		// A splash left before the delay opens nothing later.
		startHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
