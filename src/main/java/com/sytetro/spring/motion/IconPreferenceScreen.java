package com.sytetro.spring.motion;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A settings entry shown with an icon beside its title. WPSetting sets the icon and what a click
 * does.
 */
public class IconPreferenceScreen extends Preference {

	public IconPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
