// Stand-in for the Google Mobile Ads SDK (DoubleClick): an ad request that carries nothing; no network.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

	public static class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
