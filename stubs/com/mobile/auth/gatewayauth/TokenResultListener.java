/*
 * Stand-in for the carrier one-tap login SDK's token callback, written from KdOneTap's calls.
 * On a device the real SDK takes this file's place.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    /** ret is a JSON object with "code", and "token" once the token is issued. */
    void onTokenSuccess(String ret);

    /** ret is a JSON object with "code" and "msg". */
    void onTokenFailed(String ret);
}
