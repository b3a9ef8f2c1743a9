// Stand-in for Google Mobile Ads' InterstitialAd: an ad service that is not rebuilt here. There is
// no ad network, so loadAd marks the ad loaded at once and show() only logs that it was asked.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("Ads", "interstitial shown: " + adUnitId);
	}
}
