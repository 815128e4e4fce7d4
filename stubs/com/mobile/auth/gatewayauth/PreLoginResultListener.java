/*
 * Stand-in for the carrier one-tap login SDK's preload callback, written from KdOneTap's calls.
 * On a device the real SDK takes this file's place.
 */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {

    /** The login page is preloaded; vendor names the carrier channel. */
    void onTokenSuccess(String vendor);

    /** The preload failed; info holds the failure code. */
    void onTokenFailed(String vendor, String info);
}
