/*
 * Clicking the attached preference opens a store search for aquarium live wallpapers, started from
 * the settings screen passed to the constructor.
 */
package com.sytetro.spring;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

/**
 * Opens the store at a search for the aquarium live wallpaper.
 */
class AquariumClickListener implements OnPreferenceClickListener {

	final WPSetting setting;
	AquariumClickListener(WPSetting wpSetting)
	{
		setting = wpSetting;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		setting.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=aquarium+live+wallpaper")));
		// Returning true reports the click as handled.
		return true;
	}
}
