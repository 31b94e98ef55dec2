// Stand-in for the Google Mobile Ads SDK's InterstitialAd (an ad service, not served here): load
// answers at once through the callback with an ad whose show displays nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

  public static void load(Context context, String adUnitId, AdRequest request,
                          InterstitialAdLoadCallback callback) {
    // Never reaches onAdFailedToLoad, which the SDK calls when no ad loads.
    callback.onAdLoaded(new InterstitialAd());
  }

  /** Shows nothing: there is no ad network here. */
  public void show(Activity activity) {
  }
}
