/*
 * Live wallpaper service that builds a new FlowerEngine for each engine request, passing it the
 * settings file named by prefsName.
 */
package com.sytetro.spring;

import android.service.wallpaper.WallpaperService;

public class WPService extends WallpaperService
{
	public final String prefsName = "flower_settings_pro";

	public WPService()
	{
		super();
	}

	@Override
	public Engine onCreateEngine()
	{
		return new FlowerEngine(this, getSharedPreferences(prefsName, 0));
	}
}
