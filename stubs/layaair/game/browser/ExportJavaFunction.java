package layaair.game.browser;

import android.util.Log;

/**
 * Stand-in for the LayaAir native runtime's bridge to the game's script. No script runs here: each
 * call is logged as one line, "<class>.<method>(<arg>)", under the tag TAG.
 */
public class ExportJavaFunction {
    public static final String TAG = "ToJS";

    public static void CallBackToJS(Class<?> cls, String method, String arg) {
        Log.i(TAG, cls.getSimpleName() + "." + method + "(" + arg + ")");
    }
}
