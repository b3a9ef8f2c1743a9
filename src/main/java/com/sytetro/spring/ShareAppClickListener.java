/*
 * Clicking the attached preference shares this app's store details URI as plain text, through a
 * chooser titled with the preference's own title.
 */
package com.sytetro.spring;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

/**
 * Sends the app's store link through the system's share chooser.
 */
class ShareAppClickListener implements OnPreferenceClickListener {

	final WPSetting setting;
	ShareAppClickListener(WPSetting wpSetting)
	{
		setting = wpSetting;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The link is built at click time from the package name of the settings screen.
		intent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + setting.getPackageName());
		setting.startActivity(Intent.createChooser(intent, preference.getTitle()));
		return true;
	}
}
