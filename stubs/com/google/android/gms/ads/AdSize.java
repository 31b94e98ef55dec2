// Stand-in for the Google Mobile Ads SDK's AdSize (an ad service, not served here).
package com.google.android.gms.ads;

public final class AdSize {

  /**
   * Carries no width or height, unlike the SDK's BANNER, which is 320 by 50 dp.
   */
  public static final AdSize BANNER = new AdSize();
}
