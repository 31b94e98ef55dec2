// Stand-in for the Google Mobile Ads SDK's AdView (an ad service, not served here): an empty view
// group that keeps what it is given, shows no ad and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

  private String adUnitId;
  private AdSize adSize;

  public AdView(Context context) {
    super(context);
  }

  /**
   * A second call just overwrites here, while the SDK's AdView throws IllegalStateException.
   */
  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
  }

  /** Loads nothing: there is no ad network here. */
  public void loadAd(AdRequest request) {
  }
}
