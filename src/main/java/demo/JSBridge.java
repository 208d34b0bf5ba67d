/*
 * Gives the script one call, hideSplash, which dismisses the shared splash dialog on the UI thread
 * of the stored activity.
 */
package demo;

/**
 * Calls that the game's script makes through the engine.
 */
public class JSBridge {
    public static MainActivity mMainActivity = null;

    /**
     * The script calls this once the game has loaded.
     */
    public static void hideSplash() {
        // Whatever thread calls hideSplash, the dismissal runs on the activity's UI thread; while
        // mMainActivity is still null this line throws NullPointerException.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.dismissSplash();
            }
        });
    }
}
