/*
 * Holds one interstitial ad in a static field. Each construction replaces it and sets its ad unit,
 * and requestAd and the getter act on the newest one, so an AdManager must be constructed first.
 */
package com.sytetro.spring;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
	
	public static InterstitialAd interstitialAd;
	  
	public AdManager(Context context) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	}

	public static InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}

	public static void requestAd(AdRequest adRequest) {
		interstitialAd.loadAd(adRequest);
	}
}
