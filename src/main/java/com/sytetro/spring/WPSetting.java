/*
 * Shows the wallpaper settings over the same preferences file the wallpaper service reads, so
 * edits here reach FlowerEngine through its change listener. onCreate loads the preference layout,
 * a banner ad and an interstitial taken from AdManager. It then gives eight themed entries an icon
 * and a click listener each, plus a click listener on a share entry. On Back, the interstitial is
 * shown first if it has loaded. The activity registers as a preference listener in onCreate and
 * unregisters in onDestroy.
 */
package com.sytetro.spring;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sytetro.spring.motion.IconPreferenceScreen;

public class WPSetting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private AdView adView;
	private InterstitialAd interstitialAd;

	/**
	 * PreferenceActivity opens a fragment named in a launch intent only if this returns true; only
	 * this activity's own class name passes.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName)
	{
		if(WPSetting.class.getName().equals(fragmentName))
		{
			return true;
		}
		
		return false;
	}
	
	public void showInterstitial() {
	    if (interstitialAd.isLoaded()) {
	    	interstitialAd.show();
	    }
	}
	
	@Override
	public void onBackPressed() {
			// The ad shows only if already loaded; Back then closes the screen either way.
			showInterstitial();
			super.onBackPressed();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the entries bind to this file instead of
		// the default one. The name has to match WPService.prefsName for changes to reach the
		// wallpaper.
		getPreferenceManager().setSharedPreferencesName("flower_settings_pro");		
		setContentView(R.layout.setting);
		
		addPreferencesFromResource(R.xml.setting);
		
		// Look up the AdView as a resource and load a request.
		adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// Building an AdManager replaces its static interstitial. Loading is asynchronous, so
		// isLoaded is normally still false right after requestAd, and a second load is sent with
		// the same request.
		AdManager adManager = new AdManager(this);
		adManager.requestAd(adRequest);
		interstitialAd = adManager.getInterstitialAd();
	    if (!interstitialAd.isLoaded()) {
	        interstitialAd.loadAd(adRequest);
	    }
        
        {
			// Each themed key must exist in the setting XML as an IconPreferenceScreen, or the
			// cast or setIcon fails.
			IconPreferenceScreen re_kittens = (IconPreferenceScreen)findPreference("re_kittens");
			re_kittens.setIcon(getResources().getDrawable(R.drawable.cat));
		    re_kittens.setOnPreferenceClickListener(new KittensClickListener(this));
        }
        
        {
			IconPreferenceScreen re_winter = (IconPreferenceScreen)findPreference("re_winter");
			re_winter.setIcon(getResources().getDrawable(R.drawable.winter));
		    re_winter.setOnPreferenceClickListener(new WinterClickListener(this));
        }
        
        {
			IconPreferenceScreen re_garden = (IconPreferenceScreen)findPreference("re_garden");
			re_garden.setIcon(getResources().getDrawable(R.drawable.garden));
		    re_garden.setOnPreferenceClickListener(new GardenClickListener(this));
        }
        
        {
			IconPreferenceScreen re_halloween = (IconPreferenceScreen)findPreference("re_halloween");
			re_halloween.setIcon(getResources().getDrawable(R.drawable.halloween));
		    re_halloween.setOnPreferenceClickListener(new HalloweenClickListener(this));
        }
        
        {
			IconPreferenceScreen re_christmas = (IconPreferenceScreen)findPreference("re_christmas");
			re_christmas.setIcon(getResources().getDrawable(R.drawable.chirmast));
		    re_christmas.setOnPreferenceClickListener(new ChristmasClickListener(this));
        }
        
        {
			IconPreferenceScreen re_aquarium = (IconPreferenceScreen)findPreference("re_aquarium");
			re_aquarium.setIcon(getResources().getDrawable(R.drawable.aquarium));
		    re_aquarium.setOnPreferenceClickListener(new AquariumClickListener(this));
        }
        
        {
			IconPreferenceScreen re_autumn = (IconPreferenceScreen)findPreference("re_autumn");
			re_autumn.setIcon(getResources().getDrawable(R.drawable.autumn));
		    re_autumn.setOnPreferenceClickListener(new AutumnClickListener(this));
        }
        
        {
			IconPreferenceScreen re_waterfall = (IconPreferenceScreen)findPreference("re_waterfall");
			re_waterfall.setIcon(getResources().getDrawable(R.drawable.waterfall));
		    re_waterfall.setOnPreferenceClickListener(new WaterfallClickListener(this));
        }
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		PreferenceScreen share_app = (PreferenceScreen)findPreference("share_app");
		share_app.setOnPreferenceClickListener(new ShareAppClickListener(this));
	}

	@Override
	protected void onDestroy()
	{
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// The banner is paused, resumed and destroyed in step with the activity.
		adView.destroy();
		super.onDestroy();
		System.gc();
		this.finish();
	}

	@Override
	protected void onPause()
	{
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		adView.resume();
		super.onResume();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
	{
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		System.gc();		
	}
}
