// Stand-in for the Google Mobile Ads SDK (DoubleClick): a banner that only marks where the ad sits,
// a small grey bar with the word "Ad"; no network.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {

	public PublisherAdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSizes(AdSize... sizes) {
	}

	/**
	 * Does nothing here; the SDK fetches an ad.
	 */
	public void loadAd(PublisherAdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
