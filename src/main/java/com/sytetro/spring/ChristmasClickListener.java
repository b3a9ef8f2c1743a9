/*
 * Clicking the attached preference opens a store search for christmas live wallpapers, started
 * from the settings screen passed to the constructor.
 */
package com.sytetro.spring;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

/**
 * Opens the store at a search for the christmas live wallpaper.
 */
class ChristmasClickListener implements OnPreferenceClickListener {

	final WPSetting setting;
	ChristmasClickListener(WPSetting wpSetting)
	{
		setting = wpSetting;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		setting.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=christmas+live+wallpaper")));
		// Returning true reports the click as handled.
		return true;
	}
}
