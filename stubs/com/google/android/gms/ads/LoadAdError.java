// Stand-in for the Google Mobile Ads SDK's LoadAdError (an ad service, not served here).
package com.google.android.gms.ads;

/**
 * Carries no code or message, unlike the SDK's error.
 */
public class LoadAdError {
}
