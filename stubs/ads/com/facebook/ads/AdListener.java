/*
 * Stand-in for the ad service SDK, which the registry does not serve: it loads no ad, shows
 * nothing and makes no network call. Only the members that the app calls are here.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
