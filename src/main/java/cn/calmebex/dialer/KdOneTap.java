/*
 * Wraps the one-tap phone-number login SDK for an Android activity. prewarm() asks the SDK to
 * preload the login page and reports the carrier. start() opens the auth page and reports a token
 * or a failure code. Both report through Cb as a map with an "ok" key. Most state changes are
 * posted to the main-looper handler. A prewarm holds sdkBusy until closePrewarm or its watchdog
 * releases it, and a start() arriving meanwhile is parked in pendingStart until runPending lets it
 * go. One PhoneNumberAuthHelper is created lazily and reused, and each start swaps in its own
 * token listener.
 */
package cn.calmebex.dialer;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 一键登录（号码认证 SDK）封装。
 *
 *   - 外层兜底看门狗（SDK 超时 5s，看门狗 8s）
 *   - 运营商通道异常时重试（4s, 8s）
 *   - 实例级 helper 复用；sdkBusy 串行化预热与取号
 *
 * 密钥从 assets/onetap.json 的 secretInfo 字段读取。
 */
public class KdOneTap {

    private static final String TAG = "KdOneTap";

    /**
     * Every outcome arrives as a mutable map that always has "ok". Failures add "code" and "msg",
     * a successful start adds "token", and a finished prewarm adds "carrier".
     */
    public interface Cb {
        void done(Map<String, Object> result);
    }

    /**
     * Runs the posted entry points, the watchdog and the retry delays, so the order of its queue
     * decides which outcome wins.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private PhoneNumberAuthHelper helper;
    /**
     * Set per doStart so that only the first of token success, token failure or init exception
     * reaches the callback. It is volatile so a write on one thread is seen by listener callbacks
     * on another.
     */
    private volatile boolean handled = false;
    /**
     * The timeout runnable of the prewarm in flight, or null when there is none. closePrewarm
     * removes it, and the retry path reposts it with a longer delay.
     */
    private Runnable watchdog;
    /**
     * True only between a prewarm starting and its close or watchdog. start() reads it, but
     * doStart never sets it.
     */
    private boolean sdkBusy = false;
    /**
     * Holds at most one queued start. A second start while busy is rejected with BUSY instead of
     * being queued.
     */
    private Runnable pendingStart;
    /**
     * Index into RETRY_DELAYS, reset to zero by each prewarm. After two carrier-network retries,
     * further such failures are final.
     */
    private int retryCount = 0;
    /**
     * Display name from the last prewarm that reached closePrewarm. The watchdog path leaves it
     * untouched.
     */
    private String carrier = "";

    // 看门狗 8s：给 SDK 5s + 运营商回包留 3s 余量
    private static final long WATCHDOG_MS = 8000L;
    /**
     * Waits before the first and second re-attempt. Each retry also reposts the watchdog at
     * WATCHDOG_MS plus that delay, e.g. 8000 + 4000 = 12000 ms after the first failure.
     */
    private static final long[] RETRY_DELAYS = {4000L, 8000L};

    /** 预热：与 start() 共用串行闸门。 */
    public void prewarm(Activity activity, Cb cb) {
        // Posted so the busy check and the flag set stay in main-thread order with start() and
        // closePrewarm.
        main.post(() -> {
            if (sdkBusy) {
                cb.done(fail("BUSY", ""));
                return;
            }
            // Reading the secret before taking the gate lets a missing or unreadable asset fail
            // with INIT without marking the SDK busy.
            String secret = readSecret(activity);
            if (TextUtils.isEmpty(secret)) {
                cb.done(fail("INIT", "号码认证密钥未配置"));
                return;
            }
            sdkBusy = true;
            retryCount = 0;
            // Per-prewarm latch: whichever of success, final failure, exception or watchdog flips
            // it first reports to cb, and the rest return early.
            AtomicBoolean resolved = new AtomicBoolean(false);
            // If the watchdog wins, it must open the gate and release the queue itself, because
            // the late listener calls lose the latch and never reach closePrewarm.
            watchdog = () -> {
                if (!resolved.compareAndSet(false, true)) return;
                Log.w(TAG, "prewarm 看门狗超时，强制收口放行排队");
                sdkBusy = false;
                watchdog = null;
                cb.done(fail("WATCHDOG_TIMEOUT", ""));
                runPending();
            };
            main.postDelayed(watchdog, WATCHDOG_MS);
            try {
                PhoneNumberAuthHelper h = helper(activity);
                // An unavailable environment is only logged. The preload still runs and the SDK's
                // own answer decides the outcome.
                if (!h.checkEnvAvailable()) Log.w(TAG, "prewarm checkEnvAvailable=false，仍继续");
                // The 5000 ms SDK timeout sits below WATCHDOG_MS, so the SDK normally answers
                // before the watchdog fires.
                h.accelerateLoginPage(5000, new PreLoginResultListener() {
                    @Override
                    public void onTokenSuccess(String vendor) {
                        if (!resolved.compareAndSet(false, true)) return;
                        carrier = carrierName(h, vendor);
                        Log.i(TAG, "prewarm ok carrier=" + carrier);
                        closePrewarm(cb, true, "600000");
                    }

                    @Override
                    public void onTokenFailed(String vendor, String info) {
                        // Only reads the latch, so a retryable failure does not claim it. Only the
                        // final-failure branch below does.
                        if (resolved.get()) return;
                        String code = String.valueOf(info);
                        // info may hold a bare code or a message, so the match is by substring.
                        // With two delays, the third matching failure falls through to a final
                        // failure.
                        if (isCarrierNetworkError(code) && retryCount < RETRY_DELAYS.length) {
                            long delay = RETRY_DELAYS[retryCount++];
                            Log.w(TAG, "prewarm 运营商通道异常，" + delay + "ms 后重试");
                            if (watchdog != null) main.removeCallbacks(watchdog); // 顺延看门狗，不提前强制收口
                            main.postDelayed(watchdog, WATCHDOG_MS + delay);
                            // The retry passes this same listener back to the SDK, so later
                            // callbacks share retryCount and resolved.
                            main.postDelayed(() -> {
                                if (resolved.get()) return;
                                try {
                                    h.accelerateLoginPage(5000, this);
                                } catch (Throwable e) {
                                    // If calling the SDK again throws, the earlier failure code is
                                    // reported rather than the exception.
                                    if (resolved.compareAndSet(false, true)) closePrewarm(cb, false, code);
                                }
                            }, delay);
                            return;
                        }
                        if (resolved.compareAndSet(false, true)) {
                            carrier = carrierName(h, vendor);
                            Log.w(TAG, "prewarm 失败: " + code);
                            closePrewarm(cb, false, code);
                        }
                    }
                });
            } catch (Throwable e) {
                Log.e(TAG, "prewarm 异常", e);
                // String.valueOf turns a null exception message into the text "null", so code is
                // never null here.
                if (resolved.compareAndSet(false, true)) closePrewarm(cb, false, String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Posted to the main thread so the watchdog field and the gate change in order with start().
     * The queued start is released last, so it runs with sdkBusy already false.
     */
    private void closePrewarm(Cb cb, boolean ok, String code) {
        main.post(() -> {
            if (watchdog != null) {
                main.removeCallbacks(watchdog);
                watchdog = null;
            }
            sdkBusy = false;
            // On success the map holds only ok and carrier. On failure, fail() also supplies the
            // code and an empty msg.
            Map<String, Object> result = ok ? new HashMap<>() : fail(code, "");
            result.put("ok", ok);
            result.put("carrier", carrier);
            cb.done(result);
            runPending();
        });
    }

    /** 启动认证页；SDK 忙时排队。 */
    public void start(Activity activity, Cb cb) {
        // start() never takes the gate itself and only waits behind a prewarm, so two starts with
        // no prewarm running both go straight to doStart.
        main.post(() -> {
            if (sdkBusy) {
                if (pendingStart != null) {
                    cb.done(fail("BUSY", ""));
                    return;
                }
                // The queued runnable captures this activity and callback, and runs once
                // runPending posts it.
                pendingStart = () -> doStart(activity, cb);
                return;
            }
            doStart(activity, cb);
        });
    }

    /**
     * Clears the slot before posting, so the task runs once and a start queued after this point
     * takes the now empty slot.
     */
    private void runPending() {
        Runnable task = pendingStart;
        pendingStart = null;
        if (task != null) main.post(task);
    }

    /**
     * Rebinds the shared helper's listener for this call, applies the UI config and requests a
     * token with a 5000 ms SDK timeout. No watchdog guards this path, so the callback waits on the
     * SDK answering.
     */
    private void doStart(Activity activity, Cb cb) {
        String secret = readSecret(activity);
        if (TextUtils.isEmpty(secret)) {
            cb.done(fail("INIT", "号码认证密钥未配置"));
            return;
        }
        // Reset per call so each new start can report once.
        handled = false;
        TokenResultListener tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Only a parsed result whose code equals "600000" and whose token is non-empty
                    // is reported. Any other success callback is dropped and leaves handled false.
                    if (tokenRet != null && "600000".equals(tokenRet.getCode())
                            && !TextUtils.isEmpty(tokenRet.getToken())) {
                        if (!handled) {
                            handled = true;
                            close();
                            Map<String, Object> result = new HashMap<>();
                            result.put("ok", true);
                            result.put("token", tokenRet.getToken());
                            cb.done(result);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "token 解析失败: " + e.getMessage());
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                // Failures and cancellations both arrive here. If parsing fails or there is no
                // msg, the raw string is kept as msg and code stays empty.
                if (handled) return;
                handled = true;
                String code = "";
                String msg = ret;
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    if (tokenRet != null) {
                        code = tokenRet.getCode() != null ? tokenRet.getCode() : "";
                        if (!TextUtils.isEmpty(tokenRet.getMsg())) msg = tokenRet.getMsg();
                    }
                } catch (Exception e) {
                    // ignore
                }
                Log.w(TAG, "取号失败/取消 code=" + code + " msg=" + msg);
                close();
                cb.done(fail(code, msg));
            }
        };
        try {
            PhoneNumberAuthHelper h = helper(activity);
            // Set on every call because the helper is shared; it replaces the listener installed
            // by any earlier start.
            h.setAuthListener(tokenListener);
            if (!h.checkEnvAvailable()) {
                Log.w(TAG, "checkEnvAvailable=false，仍尝试取号");
            }
            h.setAuthUIConfig(uiConfig(activity));
            h.getLoginToken(activity, 5000);
        } catch (Throwable e) {
            Log.e(TAG, "一键登录初始化异常", e);
            // Guarded by handled so an exception thrown after a listener already reported does not
            // produce a second result.
            if (!handled) {
                handled = true;
                cb.done(fail("INIT", String.valueOf(e.getMessage())));
            }
        }
    }

    /**
     * Built once from the application context with a placeholder listener that doStart replaces.
     * The secret is applied only at creation, so later changes to the asset do not reach this
     * instance.
     */
    private PhoneNumberAuthHelper helper(Activity activity) {
        if (helper == null) {
            helper = PhoneNumberAuthHelper.getInstance(
                    activity.getApplicationContext(), new TokenResultListener() {
                        @Override
                        public void onTokenSuccess(String ret) {
                            // 占位监听，实际回调由 setAuthListener 设置
                        }

                        @Override
                        public void onTokenFailed(String ret) {
                        }
                    });
            String secret = readSecret(activity);
            if (!TextUtils.isEmpty(secret)) {
                helper.setAuthSDKInfo(secret);
            }
        }
        return helper;
    }

    /**
     * Each SDK call is wrapped separately, so a failure in hiding the loading view still lets the
     * page be quit.
     */
    private void close() {
        if (helper != null) {
            try {
                helper.hideLoginLoading();
            } catch (Exception e) {
            }
            try {
                helper.quitLoginPage();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Nulls become empty strings so callers can read code and msg without null checks.
     */
    private static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> m = new HashMap<>();
        m.put("ok", false);
        m.put("code", code == null ? "" : code);
        m.put("msg", msg == null ? "" : msg);
        return m;
    }

    /**
     * Sizes the buffer from available() and reads once. A missing file, a parse error or an absent
     * key all yield "", which both callers treat as not configured.
     */
    private static String readSecret(Activity activity) {
        try (InputStream is = activity.getAssets().open("onetap.json")) {
            byte[] buf = new byte[is.available()];
            int n = is.read(buf);
            // Math.max turns a -1 read on an empty stream into an empty string; the JSON parse
            // then throws and the method returns "".
            JSONObject json = new JSONObject(new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8));
            return json.optString("secretInfo", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Prefers the SDK's current carrier name, and falls back to the callback's vendor string when
     * that name is empty, throws, or contains UNKNOW in any case. The result then goes through
     * displayCarrier.
     */
    private static String carrierName(PhoneNumberAuthHelper helper, String fallback) {
        String carrier = "";
        try {
            carrier = helper.getCurrentCarrierName();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(carrier) || carrier.toUpperCase().contains("UNKNOW")) carrier = fallback;
        return displayCarrier(carrier);
    }

    /**
     * Code names are matched after uppercasing and removing spaces, while the Chinese names are
     * matched on the raw text. A match becomes one of three fixed display names, e.g. "cucc 4g"
     * becomes CUCC4G, which starts with CUCC. Unmatched input is returned unchanged.
     */
    private static String displayCarrier(String carrier) {
        if (TextUtils.isEmpty(carrier)) return "";
        String value = carrier.toUpperCase().replace(" ", "");
        if (value.contains("UNICOM") || value.startsWith("CUCC") || carrier.contains("联通")) return "中国联通";
        if (value.contains("MOBILE") || value.startsWith("CMCC") || carrier.contains("移动")) return "中国移动";
        if (value.contains("TELECOM") || value.startsWith("CTCC") || carrier.contains("电信")) return "中国电信";
        return carrier;
    }

    /**
     * Substring matching lets one test cover both a bare code and a message that embeds it. Null
     * is never treated as retryable.
     */
    private static boolean isCarrierNetworkError(String code) {
        if (code == null) return false;
        return code.contains("600012")
                || code.contains("600011")
                || code.contains("600015")
                || code.contains("102102")
                || code.contains("网络异常")
                || code.contains("网络不可用")
                || code.contains("网络不通");
    }

    /**
     * Works in dp: width and height are divided by density, and each Y offset is a fixed dp
     * distance below contentTop minus top. E.g. at density 2.0, 1440 px tall with a 48 px status
     * bar: H = 720, contentTop ≈ 257, top = 24 + 56 = 80, so the number sits at 257 + 62 − 80 =
     * 239 dp.
     */
    private AuthUIConfig uiConfig(Activity a) {
        float d = a.getResources().getDisplayMetrics().density;
        float W = a.getResources().getDisplayMetrics().widthPixels / d;
        float H = a.getResources().getDisplayMetrics().heightPixels / d;

        int resourceId = a.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 24 dp when the platform dimen cannot be found.
        float statusBarPx = resourceId > 0 ? a.getResources().getDimensionPixelSize(resourceId) : 24 * d;
        // 状态栏 + 导航栏高度 (dp)
        float top = statusBarPx / d + 56f;
        float contentTop = H * 0.357f;

        Drawable pageBg = ContextCompat.getDrawable(a, R.drawable.kd_auth_bg);

        return new AuthUIConfig.Builder()
                .setPageBackgroundDrawable(pageBg)

                // 隐藏内置 logo
                .setLogoHidden(true)
                // 官方导航栏隐藏
                .setNavHidden(true)
                .setStatusBarColor(0xFFC9D4FF).setLightColor(true)

                .setNumberColor(0xFF1E2340).setNumberSizeDp(26)
                // 号码文字加粗
                .setNumberTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
                .setNumberLayoutGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setNumFieldOffsetY((int) ((contentTop + 62f) - top))
                .setSloganTextColor(0xFF6B7290).setSloganTextSizeDp(13)
                .setSloganOffsetY((int) ((contentTop + 98f) - top))

                .setLogBtnText("本机号码一键登录").setLogBtnTextColor(0xFFFFFFFF).setLogBtnTextSizeDp(16)
                .setLogBtnTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
                .setLogBtnBgStateListDrawable(logBtn(d)).setLogBtnHeight(48)
                .setLogBtnLayoutGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setLogBtnOffsetY((int) ((contentTop + 185f) - top))

                .setPrivacyBefore("登录即同意").setAppPrivacyOne("并授权用户协议", "file:///android_asset/agreement/terms.html").setAppPrivacyTwo("和隐私政策", "file:///android_asset/agreement/privacy.html")
                .setPrivacyConectTexts(new String[]{"", "", ""})
                .setAppPrivacyColor(0xFF6B7290, 0xFF5B6CFF)
                .setPrivacyOperatorColor(0xFF6B7290).setPrivacyTextSizeDp(12)
                .setPrivacyOffsetY_B(60)

                .setUncheckedImgDrawable(ContextCompat.getDrawable(a, R.drawable.kd_check_off))
                .setCheckedImgDrawable(ContextCompat.getDrawable(a, R.drawable.kd_check_on))
                .setCheckBoxWidth(18).setCheckBoxHeight(18)

                .setSwitchAccHidden(false).setSwitchAccText("验证码登录 / 密码登录")
                .setSwitchAccTextColor(0xFF5B6CFF).setSwitchAccTextSizeDp(14)
                .setSwitchOffsetY((int) (contentTop + 276f - top))

                .setPrivacyAlertIsNeedShow(true)
                .setPrivacyAlertIsNeedAutoLogin(true)
                .setTapPrivacyAlertMaskCloseAlert(true)
                .setPrivacyAlertTitleContent("用户协议与隐私政策")
                .setPrivacyAlertTitleTextSize(16)
                .setPrivacyAlertTitleColor(0xFF1E2340)
                .setPrivacyAlertTitleAlignment(Gravity.CENTER)
                .setPrivacyAlertTitleTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
                .setPrivacyAlertContentAlignment(Gravity.CENTER)
                .setPrivacyAlertContentTextSize(12)
                .setPrivacyAlertContentColor(0xFF6B7290)
                .privacyAlertProtocolLineSpaceDp(6)
                .setPrivacyAlertContentHorizontalMargin(20)
                .setPrivacyAlertContentVerticalMargin(0)
                .setPrivacyAlertBefore("请阅读并同意")
                .setPrivacyAlertEnd("")
                .setPrivacyAlertOneColor(0xFF5B6CFF)
                .setPrivacyAlertTwoColor(0xFF5B6CFF)
                .setPrivacyAlertBtnContent("同意并继续")
                .setPrivacyAlertBtnTextSize(15)
                .setPrivacyAlertBtnTextColor(0xFFFFFFFF)
                .setPrivacyAlertBtnTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
                .setPrivacyAlertBtnBackgroundImgDrawable(purple(d))
                .setPrivacyAlertBtnWidth((int) (W - 104))
                .setPrivacyAlertBtnHeigth(48)
                .setPrivacyAlertBtnVerticalMargin(24)
                .setPrivacyAlertBackgroundColor(0xFFFFFFFF)
                .setPrivacyAlertAlpha(1f)
                .setPrivacyAlertCornerRadiusArray(new int[]{20, 20, 20, 20})
                .setPrivacyAlertWidth((int) (W - 64))
                .setPrivacyAlertHeight(172)
                .setPrivacyAlertAlignment(Gravity.CENTER)
                .setPrivacyAlertOffsetX(0).setPrivacyAlertOffsetY(0)
                .setPrivacyAlertMaskIsNeedShow(true)
                .setPrivacyAlertMaskColor(0xFF000000)
                .setPrivacyAlertMaskAlpha(0.4f)
                .setPrivacyAlertCloseBtnShow(false)

                .setWebNavColor(0xFF5B6CFF)
                .setWebViewStatusBarColor(0xFF5B6CFF)
                .create();
    }

    /**
     * The pressed state is added first because StateListDrawable uses the first matching entry,
     * and the empty state set matches every state.
     */
    private static StateListDrawable logBtn(float d) {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, grad(0xFF4A5BE8, 0xFF6B4BE8, 14, d));
        sld.addState(new int[]{}, grad(0xFF5B6CFF, 0xFF7C5CFF, 14, d));
        return sld;
    }

    /**
     * Same gradient and radius as the unpressed login button, used for the privacy dialog's
     * confirm button.
     */
    private static GradientDrawable purple(float d) {
        return grad(0xFF5B6CFF, 0xFF7C5CFF, 14, d);
    }

    /**
     * Diagonal gradient from top-left to bottom-right. radiusDp is converted to pixels with the
     * same density the layout uses.
     */
    private static GradientDrawable grad(int start, int end, int radiusDp, float d) {
        GradientDrawable g = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, new int[]{start, end});
        g.setCornerRadius(radiusDp * d);
        return g;
    }
}
