// Stand-in for Google Mobile Ads' AdView: an ad service that is not rebuilt here. It is an empty
// view where the banner would be; its calls only log, as there is no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("Ads", "banner load");
	}

	public void pause() {
		Log.i("Ads", "banner pause");
	}

	public void resume() {
		Log.i("Ads", "banner resume");
	}

	public void destroy() {
		Log.i("Ads", "banner destroy");
	}
}
