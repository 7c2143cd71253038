// Stand-in for the Google Mobile Ads SDK's PublisherAdView (play-services-ads, not served): an
// empty view the layouts inflate; loading an ad does nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PublisherAdView extends View {

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(PublisherAdRequest request) {
	}
}
