/*
 * Builds the splash as a full-screen dialog whose only view is the app name, centred in large
 * white text on a dark blue fill; showSplash and dismissSplash simply show and dismiss it.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.cxyyx.qskldapk.m4399.R;

/**
 * Full-screen splash shown over the game while it loads; the script hides it through
 * JSBridge.hideSplash.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView name = new TextView(context);
        name.setText(R.string.app_name);
        name.setTextSize(32);
        name.setGravity(Gravity.CENTER);
        name.setTextColor(Color.WHITE);
        name.setBackgroundColor(Color.rgb(20, 60, 120));
        setContentView(name);
        // Back cannot close it, so it stays up until dismissSplash runs, which the script reaches
        // through hideSplash.
        setCancelable(false);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        dismiss();
    }
}
