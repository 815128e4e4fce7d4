/*
 * Launches MainActivity through the package's launch intent and reads the two views its onCreate
 * adds. It checks the prewarm line written at launch, clicks the login button, then checks the
 * start line and prints the screen.
 */
package cn.calmebex.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher would and prints its screen: the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchPrewarmsAndTheButtonStartsTheLogin() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperatorName("China Unicom");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent resolves through the manifest, so this check fails if another activity
        // becomes the launcher.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The content frame holds the LinearLayout at index 0. Inside it the TextView is at 0 and
        // the button at 1, in the order onCreate adds them.
        ViewGroup layout = activity.findViewById(android.R.id.content);
        ViewGroup screen = (ViewGroup) layout.getChildAt(0);
        TextView results = (TextView) screen.getChildAt(0);
        Button login = (Button) screen.getChildAt(1);
        // show writes the call name, a space and the map's toString, which opens with a brace.
        assertTrue(results.getText().toString().startsWith("prewarm {"));
        assertTrue(results.getText().toString().contains("carrier=中国联通"));

        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String text = results.getText().toString();
        System.out.println(text);
        // Each show line ends in "\n" and prewarm reports before the click, so index 1 is the
        // start line.
        String start = text.split("\n")[1];
        assertTrue(start.startsWith("start {"));
        assertTrue(start.contains("ok=true"));
        assertTrue(start.contains("token="));
    }
}
