package cn.calmebex.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * The launcher screen. It prewarms the one-tap login at once, and its button starts the login.
 * Each result is added to the screen as one line that names the call.
 */
public class MainActivity extends Activity {

    private final KdOneTap oneTap = new KdOneTap();
    private TextView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        results = new TextView(this);
        Button login = new Button(this);
        login.setText("本机号码一键登录");
        login.setOnClickListener(v -> oneTap.start(this, result -> show("start", result)));
        layout.addView(results);
        layout.addView(login);
        setContentView(layout);
        oneTap.prewarm(this, result -> show("prewarm", result));
    }

    private void show(String call, Map<String, Object> result) {
        results.append(call + " " + result + "\n");
    }
}
