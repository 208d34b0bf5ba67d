package cn.m4399.ea.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.m4399.ea.spi.OnInitGlobalListener;

/**
 * Stand-in for the 4399 ExclusiveAgent SDK. There is no activation service here: init always
 * answers, on the main looper, that the game is not activated. The game hub and the gift page are
 * not rebuilt: opening them is logged.
 */
public class ExclusiveAgent {
    private static final String TAG = "ExclusiveAgent";
    public static final int STATE_NOT_ACTIVATED = 0;

    public static void init(Activity activity, String gameKey, boolean debug, OnInitGlobalListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onActivationState(STATE_NOT_ACTIVATED, "not activated (stand-in, no activation service)"));
    }

    public static void openGameHub(Activity activity) {
        Log.i(TAG, "openGameHub");
    }

    public static void openActivityDetail(Activity activity) {
        Log.i(TAG, "openActivityDetail");
    }

    public static boolean isActivityDetailEnabled() {
        return false;
    }
}
