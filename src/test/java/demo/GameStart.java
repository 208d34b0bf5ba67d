/*
 * Drives the app by hand under Robolectric: start launches MainActivity, keeps the network info
 * active at launch, then reads commands from standard input until end of input or a quit line.
 * Each line is echoed and passed to run; an exception is printed, and the loop goes on. After
 * launch and after every command, report runs what is due on the main looper, prints newly started
 * activities, the latest toast and finishing, and paints every shown window into
 * target/screen.png. GameTest reuses launch, answerPermissions, connectivity and find.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches demo.MainActivity under Robolectric as Android does and reads typed lines
 * from standard input (see README). Not a test: surefire does not pick up this name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
    /** What a user cannot grant from the permission dialog. */
    static final List<String> NOT_GRANTABLE = Arrays.asList(
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS", "android.permission.REQUEST_INSTALL_PACKAGES");

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The network info active at launch, kept so that "network on" can restore it after "network
     * off" set the active network to null.
     */
    private NetworkInfo network;
    /**
     * Set the first time report sees the activity finishing, so that message prints once.
     */
    private boolean finishing = false;
    /**
     * The last toast reported; report compares it by reference, so each new toast prints once,
     * even when its text repeats.
     */
    private Object toast = null;
    /**
     * The most recent intent the app started, as collected by report; "back" delivers a cancelled
     * result for it.
     */
    private Intent started = null;

    @Test
    public void start() throws Exception {
        // Sends Android log output to standard output, so the app's logs appear alongside the
        // echoed commands.
        ShadowLog.stream = System.out;
        controller = launch();
        activity = controller.get();
        network = connectivity(activity).getActiveNetworkInfo();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The line is trimmed before the check, so " quit " also stops; a null line, at end of
        // input, stops too.
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            System.out.println("> " + line);
            try {
                // An exception from one command, such as "wait abc", is printed and the session
                // goes on; report still runs after it.
                run(line.trim());
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            report();
        }
    }

    private void run(String line) throws Exception {
        // Splits into at most two parts: "wait 500" gives command wait and rest "500", and "click
        // Play now" keeps "Play now" whole; a one-word line leaves rest null.
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            case "allow": answerPermissions(activity, true); break;
            case "deny": answerPermissions(activity, false); break;
            case "click": click(rest); break;
            // Moves the emulated clock forward by that many milliseconds and runs everything due
            // by then; "wait" with no number throws NumberFormatException.
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest))); break;
            // Anything other than exactly "on" turns the network off, including a bare "network".
            case "network": shadowOf(connectivity(activity)).setActiveNetworkInfo("on".equals(rest) ? network : null); break;
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            case "destroy": controller.destroy(); break;
            // Delivers RESULT_CANCELED for the last started intent, as returning from that
            // activity with back would.
            case "back": shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null); break;
            // An empty line runs nothing, but report still follows it.
            case "": break;
            // Any other first word is read as Class.method, for example "JSBridge.hideSplash".
            default: call(words[0], rest);
        }
    }

    /** Builds MainActivity as Android launches it, on a device whose clock reads the real date. */
    static ActivityController<MainActivity> launch() {
        // Sets the emulated wall clock to the host's current time before the activity is created,
        // so whatever the app reads while starting sees that time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // resumed and its window is shown.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Answers the permission dialog as Android does: allow grants what a user can grant. */
    static void answerPermissions(MainActivity activity, boolean allow) {
        // Takes the activity's most recent permission request, so the activity must already have
        // requested permissions.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // For example, allow on a request for CAMERA and REQUEST_INSTALL_PACKAGES grants only
            // CAMERA, while deny marks both as denied.
            boolean granted = allow && !NOT_GRANTABLE.contains(asked[i]);
            if (granted) {
                // Also granted on the shadow application, so that later permission checks in the
                // app agree with the results delivered below.
                shadowOf(activity.getApplication()).grantPermissions(asked[i]);
            }
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Delivered directly with MainActivity.REQUEST_CODE, so the activity handles it as the
        // answer to its own request.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CODE, asked, results);
    }

    static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Calls a public static method of demo.<Class> as the script does through the engine. */
    private static void call(String name, String text) throws Exception {
        // "XNativeBridge.ShowBanner" looks up class demo.XNativeBridge and method ShowBanner; a
        // name with no dot gives -1, and substring(0, -1) then throws.
        int dot = name.lastIndexOf('.');
        for (Method method : Class.forName("demo." + name.substring(0, dot)).getMethods()) {
            // The first public static method with that name wins, whatever its overloads;
            // getMethods also lists inherited public methods.
            if (method.getName().equals(name.substring(dot + 1)) && Modifier.isStatic(method.getModifiers())) {
                // A one-parameter method gets the rest of the line, or null, as its argument, so
                // that parameter must take a String; any other method is called with no arguments,
                // which throws for two or more parameters.
                Object result = method.getParameterCount() == 1 ? method.invoke(null, text) : method.invoke(null);
                System.out.println("> " + name + " returned " + result);
                return;
            }
        }
        System.out.println("> no public static method " + name);
    }

    /** Taps the shown view with that text, in the topmost window that has one. */
    private static void click(String text) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Searches windows from the last added to the first, so a dialog's button is found before
        // a view with the same text in the activity underneath.
        for (int i = names.length - 1; i >= 0; i--) {
            View view = find(windows.getRootView(names[i]), text);
            if (view != null) {
                view.performClick();
                return;
            }
        }
        System.out.println("> nothing shown says " + text);
    }

    static View find(View view, String text) {
        // A hidden view and its whole subtree are skipped, so text in a GONE layer is never
        // clicked.
        if (!view.isShown()) {
            return null;
        }
        // Matches the whole text exactly and case-sensitively; a Button matches because it extends
        // TextView.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first, so of two siblings with the same text, the
            // one drawn on top wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs what is due, prints what the activity started, toasts and finishing, writes the screen. */
    private void report() throws Exception {
        // Runs only tasks already due and does not advance the clock, so delayed posts stay
        // pending until a "wait" command.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
                intent = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("> started activity: " + intent);
            started = intent;
        }
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("> toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity.isFinishing() && !finishing) {
            finishing = true;
            System.out.println("> the activity is finishing");
        }
        View window = activity.getWindow().getDecorView();
        // The picture takes the size of the activity's decor view, so any window reaching beyond
        // it is clipped.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Windows are painted in list order, so later ones such as dialogs cover earlier ones, the
        // same order click treats as topmost.
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.isShown()) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                // save and restore keep each window's translation from shifting the next window.
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
        }
        // Overwritten after every command; if the target directory does not exist,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
