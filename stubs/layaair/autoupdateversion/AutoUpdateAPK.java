package layaair.autoupdateversion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

/**
 * Stand-in for the LayaAir native runtime's update check. There is no update server here: it
 * answers on the main looper, 1 (up to date) with an active network, 0 without.
 */
public class AutoUpdateAPK {
    public AutoUpdateAPK(Context context, ValueCallback<Integer> callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = manager.getActiveNetworkInfo();
            callback.onReceiveValue(network != null && network.isConnected() ? 1 : 0);
        });
    }
}
