/*
 * Gives the engine the app's cache directory as its cache path, read from the activity passed in
 * at construction each time it is asked.
 */
package demo;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * Answers what the engine asks of the app.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {
    private Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }

    @Override
    public String getCachePath() {
        return mActivity.getCacheDir().getAbsolutePath();
    }
}
