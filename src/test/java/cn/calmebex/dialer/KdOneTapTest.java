/*
 * Tests KdOneTap's prewarm and start under Robolectric, with the SIM and mobile network set
 * through shadows of TelephonyManager and ConnectivityManager. Each call gets a list that collects
 * every result map it is handed. PhoneNumberAuthHelper posts its answers to the main looper, so a
 * list stays empty until idle() or later() runs that looper. The tests check the "ok", "code",
 * "carrier", "token" and "msg" keys, the timing of retries after a network failure, and the BUSY
 * answer to a second waiting start.
 */
package cn.calmebex.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class KdOneTapTest {

    private Activity activity;
    private final KdOneTap oneTap = new KdOneTap();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its system services are
        // ready before the shadows below are set.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The default SIM is ready, named "China Unicom" and has the operator code "46001". The
        // tests expect the carrier to come back as "中国联通" from this name, or as "46001" when the
        // name is empty.
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony()).setSimOperatorName("China Unicom");
        shadowOf(telephony()).setSimOperator("46001");
        // The network is connected by default; only the two failure tests turn it off.
        network(true);
    }

    @Test
    public void prewarmReportsTheCarrier() {
        List<Map<String, Object>> results = prewarm();
        idle();
        assertEquals(1, results.size());
        assertEquals(true, results.get(0).get("ok"));
        assertEquals("中国联通", results.get(0).get("carrier"));
    }

    @Test
    public void startReportsOneToken() {
        List<Map<String, Object>> results = start();
        idle();
        // getLoginToken calls onTokenSuccess twice, first with 600001 for the shown page and then
        // with the token. A count of one means the page answer must not reach the callback.
        assertEquals(1, results.size());
        assertEquals(true, results.get(0).get("ok"));
        assertFalse(TextUtils.isEmpty((String) results.get(0).get("token")));
    }

    @Test
    public void noSecretFailsBothJobsWithInit() {
        // The assets of this activity lack onetap.json, so the test expects prewarm and start each
        // to end with INIT and neither to go unanswered.
        Activity noAssets = Robolectric.buildActivity(NoAssetsActivity.class).setup().get();
        List<Map<String, Object>> results = new ArrayList<>();
        oneTap.prewarm(noAssets, results::add);
        oneTap.start(noAssets, results::add);
        idle();
        assertEquals(2, results.size());
        for (Map<String, Object> r : results) {
            assertEquals(false, r.get("ok"));
            assertEquals("INIT", r.get("code"));
        }
    }

    @Test
    public void startWaitsForPrewarmAndASecondWaitingStartIsBusy() {
        List<Map<String, Object>> warm = prewarm();
        List<Map<String, Object>> first = start();
        List<Map<String, Object>> second = start();
        // Each runOneTask runs only the next queued main-looper task. After three of them the
        // second start already holds BUSY while prewarm and the first start hold nothing. So the
        // second start is refused at once and the first one waits for prewarm.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(warm.isEmpty());
        assertTrue(first.isEmpty());
        assertEquals("BUSY", second.get(0).get("code"));
        idle();
        assertEquals(true, warm.get(0).get("ok"));
        assertEquals(true, first.get(0).get("ok"));
        // After a full idle the second list still holds one entry, so BUSY is its only answer.
        assertEquals(1, second.size());
    }

    @Test
    public void carrierNetworkFailureIsTriedAgain() {
        // With no network, accelerateLoginPage fails with 600012. No result appears after idle(),
        // so the failure is held back for a retry.
        network(false);
        List<Map<String, Object>> results = prewarm();
        idle();
        assertTrue(results.isEmpty());
        network(true);
        later(4);
        assertEquals(1, results.size());
        assertEquals(true, results.get(0).get("ok"));
    }

    @Test
    public void carrierNetworkFailureIsFinalAfterTwoRetries() {
        network(false);
        List<Map<String, Object>> results = prewarm();
        idle();
        later(4);
        assertTrue(results.isEmpty());
        // The retries add up to a final failure within 12 seconds of looper time but not within 4.
        // The failure keeps the 600012 code and reports the SIM name as carrier.
        later(8);
        assertEquals(1, results.size());
        assertEquals(false, results.get(0).get("ok"));
        assertEquals("600012", results.get(0).get("code"));
        assertEquals("中国联通", results.get(0).get("carrier"));
    }

    @Test
    public void startWithoutSimReportsCodeAndMsg() {
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        List<Map<String, Object>> results = start();
        idle();
        assertEquals(false, results.get(0).get("ok"));
        // 600007 is CODE_NO_SIM, which getLoginToken sends with the msg "no SIM card is ready".
        assertEquals("600007", results.get(0).get("code"));
        assertFalse(TextUtils.isEmpty((String) results.get(0).get("msg")));
    }

    @Test
    public void carrierFallsBackToVendorWhenSimNameIsEmpty() {
        shadowOf(telephony()).setSimOperatorName("");
        List<Map<String, Object>> results = prewarm();
        idle();
        // "46001" is the SIM operator code, which accelerateLoginPage passes as vendor.
        assertEquals("46001", results.get(0).get("carrier"));
    }

    /** An activity whose assets hold no onetap.json. */
    public static class NoAssetsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // Resources.getSystem() holds only the framework's assets, never the app's, so
            // onetap.json is absent.
            return Resources.getSystem().getAssets();
        }
    }

    private List<Map<String, Object>> prewarm() {
        List<Map<String, Object>> results = new ArrayList<>();
        oneTap.prewarm(activity, results::add);
        return results;
    }

    private List<Map<String, Object>> start() {
        List<Map<String, Object>> results = new ArrayList<>();
        oneTap.start(activity, results::add);
        return results;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile type, subtype 0, available; the connected flag sets both states, and
        // networkConnected in the helper reads isConnected of this active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(int seconds) {
        // idleFor moves the main looper clock forward and runs each delayed task that comes due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
