// Stand-in for Google Mobile Ads' AdRequest: an ad service that is not rebuilt here. A request
// carries nothing, as there is no ad network to send it to.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
