package com.mob4399.adunion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the 4399 AdUnion SDK's ad loading, shared by the stand-in ads. There is no ad
 * service here: a load is posted to the main looper, fails without an active network and else
 * gives a placeholder, a solid block with the word 广告.
 */
abstract class StandInAd {
    protected final Activity mActivity;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected boolean mDestroyed = false;
    private Dialog mDialog;

    StandInAd(Activity activity) {
        mActivity = activity;
    }

    abstract void onLoaded();

    abstract void onFailed(String msg);

    void load() {
        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        mHandler.post(() -> {
            NetworkInfo network = manager.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                onFailed("no active network");
            } else {
                onLoaded();
            }
        });
    }

    /** The placeholder ad; a tap on it runs onClick while the ad lives. */
    TextView placeholder(int width, int height, Runnable onClick) {
        TextView view = new TextView(mActivity);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(255, 200, 40));
        view.setLayoutParams(new LinearLayout.LayoutParams(dp(width), dp(height)));
        view.setOnClickListener(v -> whileAlive(onClick));
        return view;
    }

    /** A dialog holding the placeholder and a 关闭 button, which dismisses it and runs onClose. */
    void showDialog(Runnable onClick, Runnable onClose) {
        LinearLayout body = new LinearLayout(mActivity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setBackgroundColor(Color.WHITE);
        body.addView(placeholder(280, 240, onClick));
        Button close = new Button(mActivity);
        close.setText("关闭");
        close.setOnClickListener(v -> {
            mDialog.dismiss();
            whileAlive(onClose);
        });
        body.addView(close);
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(false);
        mDialog.setContentView(body);
        mDialog.show();
    }

    void whileAlive(Runnable callback) {
        if (!mDestroyed) {
            callback.run();
        }
    }

    int dp(int value) {
        return Math.round(value * mActivity.getResources().getDisplayMetrics().density);
    }

    /** Dismisses the dialog and stops every later callback. */
    void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
