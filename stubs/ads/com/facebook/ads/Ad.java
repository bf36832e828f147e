/*
 * Stand-in for the ad service SDK, which the registry does not serve: it loads no ad, shows
 * nothing and makes no network call. Only the members that the app calls are here.
 */
package com.facebook.ads;

public interface Ad {
}
