package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' AdMobExtras (play-services-ads is not served here): the custom
 * targeting pairs of an ad request.
 */
public final class AdMobExtras {
	
	private final Bundle extras;
	
	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}
	
	public Bundle getExtras() {
		return extras;
	}
}
