/*
 * Stand-in for the carrier one-tap login SDK's entry point, written from KdOneTap's calls. It asks
 * no carrier and shows no auth page: it answers from the device's own SIM and network state, read
 * through TelephonyManager and ConnectivityManager, and posts every answer to the main looper.
 * Token failures come as JSON with "code" and "msg". On a device the real SDK takes this file's
 * place.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    /** No SIM card is ready. */
    static final String CODE_NO_SIM = "600007";
    /** The preload found no connected network. */
    static final String CODE_PRELOAD_NO_NETWORK = "600012";
    /** The token request found no connected network. */
    static final String CODE_TOKEN_NO_NETWORK = "600011";
    /** The auth page is shown. */
    static final String CODE_PAGE_SHOWN = "600001";
    /** The token is issued. */
    static final String CODE_SUCCESS = "600000";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Each call gives a new helper bound to context, reporting tokens to listener. */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(context, listener);
    }

    /** The real SDK checks the app's secret with the carrier; the stand-in has no server to check it with. */
    public void setAuthSDKInfo(String secret) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /** The stand-in draws no auth page, so the config is not kept. */
    public void setAuthUIConfig(AuthUIConfig config) {
    }

    /** A SIM is ready and a network is connected. */
    public boolean checkEnvAvailable() {
        return simReady() && networkConnected();
    }

    public String getCurrentCarrierName() {
        return telephony().getSimOperatorName();
    }

    /** Answers with the SIM's operator code as vendor, or fails with the code of what is missing. */
    public void accelerateLoginPage(int timeoutMs, PreLoginResultListener l) {
        String vendor = telephony().getSimOperator();
        main.post(() -> {
            if (!simReady()) {
                l.onTokenFailed(vendor, CODE_NO_SIM);
            } else if (!networkConnected()) {
                l.onTokenFailed(vendor, CODE_PRELOAD_NO_NETWORK);
            } else {
                l.onTokenSuccess(vendor);
            }
        });
    }

    /** Reports the page as shown, then a token made for this call; or a failure. */
    public void getLoginToken(Context context, int timeoutMs) {
        TokenResultListener l = listener;
        main.post(() -> {
            if (!simReady()) {
                l.onTokenFailed(json(CODE_NO_SIM, "no SIM card is ready", null));
            } else if (!networkConnected()) {
                l.onTokenFailed(json(CODE_TOKEN_NO_NETWORK, "no network is connected", null));
            } else {
                l.onTokenSuccess(json(CODE_PAGE_SHOWN, "auth page shown", null));
                l.onTokenSuccess(json(CODE_SUCCESS, "token issued", UUID.randomUUID().toString()));
            }
        });
    }

    /** The stand-in shows no loading view. */
    public void hideLoginLoading() {
    }

    /** The stand-in shows no auth page. */
    public void quitLoginPage() {
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private boolean simReady() {
        return telephony().getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private boolean networkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String json(String code, String msg, String token) {
        try {
            JSONObject o = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) o.put("token", token);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
