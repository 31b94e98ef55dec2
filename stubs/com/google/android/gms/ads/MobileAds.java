// Stand-in for the Google Mobile Ads SDK's MobileAds (an ad service, not served here): it only
// keeps the configuration it is given.
package com.google.android.gms.ads;

public class MobileAds {

  private static RequestConfiguration requestConfiguration;

  public static void setRequestConfiguration(RequestConfiguration configuration) {
    requestConfiguration = configuration;
  }
}
