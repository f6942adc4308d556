// Stand-in for the ad SDK's InterstitialAd: no ad network is reachable here, so every load fails
// and no ad is ever shown. Only the members the game calls.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	// Reports the failed load (code 2: no network) to the listener at once.
	public void loadAd(AdRequest adRequest) {
		adListener.onAdFailedToLoad(2);
	}

	// Nothing was loaded, so there is nothing to show.
	public void show() {
	}
}
