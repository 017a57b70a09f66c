package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * Stand-in for DFP's PublisherAdRequest (play-services-ads is not served here): an ad request with
 * its custom targeting.
 */
public final class PublisherAdRequest {
	
	private final Bundle targeting;
	
	private PublisherAdRequest(Bundle targeting) {
		this.targeting = targeting;
	}
	
	@Override
	public String toString() {
		return "targeting=" + targeting;
	}
	
	public static final class Builder {
		
		private final Bundle targeting = new Bundle();
		
		public Builder addNetworkExtras(AdMobExtras extras) {
			targeting.putAll(extras.getExtras());
			return this;
		}
		
		public PublisherAdRequest build() {
			return new PublisherAdRequest(targeting);
		}
	}
}
