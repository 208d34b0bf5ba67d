/*
 * Checks MainActivity end to end under Robolectric: each test launches it through GameStart, sets
 * the network and the permission answer, then drives it with the script's static calls, lifecycle
 * steps and clicks. idle moves the main looper's clock forward to reach delayed work. Results are
 * read from ShadowLog (the engine's tag, messages to the script under ExportJavaFunction.TAG, the
 * bridge's TAG and ExclusiveAgent), from shadow dialogs and toasts, and from InsideNativeBridge's
 * static fields. Those fields are static, so resetBridge clears them before each test, and no ad
 * or banner state carries over from an earlier test.
 */
package demo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cxyyx.qskldapk.m4399.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import layaair.game.browser.ExportJavaFunction;
import layaair.game.config.config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs, each through MainActivity as Android launches it and the script's calls. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The last message a reward video watched to the end must send to the script: no error and
     * IsFinish true.
     */
    private static final String REWARD_FINISHED = "XNativeBridge.ShowRewardVideoAd({\"ErrorMessage\":\"\",\"IsError\":false,\"IsFinish\":true})";
    /**
     * Message the script gets when the banner is shown; tests look for it, or count it, to tell
     * whether a showing happened.
     */
    private static final String BANNER_STYLE = "XNativeBridge.JSUpdateBannerStyle(null)";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The network info active at the first launch in a test, kept so that setNetwork(true) can
     * restore it after null was set.
     */
    private NetworkInfo connected;

    @Before
    public void resetBridge() {
        InsideNativeBridge.GMainActivity = null;
        InsideNativeBridge.GRewardVideoAd = null;
        InsideNativeBridge.GRewardVideoAdShow = false;
        InsideNativeBridge.GNativeBannerAd = null;
        InsideNativeBridge.GNativeBannerAdShow = false;
        InsideNativeBridge.GNativeBannerAdCloseTime = 0;
        InsideNativeBridge.GInterstitialAd = null;
    }

    private MainActivity start(boolean allow, boolean network) {
        controller = GameStart.launch();
        activity = controller.get();
        // Captured only once, because the connectivity shadow keeps what setNetwork left, and a
        // relaunch after setNetwork(false) would record null.
        if (connected == null) {
            connected = GameStart.connectivity(activity).getActiveNetworkInfo();
        }
        // Set before the permission answer, because the tests expect the network check to happen
        // after that answer and not at launch, when the default network was still connected.
        setNetwork(network);
        GameStart.answerPermissions(activity, allow);
        // Drops the intents started during launch, so each test sees only what its own steps
        // start.
        shadowOf(activity).clearNextStartedActivities();
        // Runs only work already due; delayed steps such as the banner's 500 ms show or the
        // engine's 1000 ms pause wait for a later idle.
        idle(0);
        return activity;
    }

    private void setNetwork(boolean on) {
        shadowOf(GameStart.connectivity(activity)).setActiveNetworkInfo(on ? connected : null);
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Messages only, in logging order, for everything logged under that tag during the test; used
     * to search for calls and to count them.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static List<String> toJS() {
        return logs(ExportJavaFunction.TAG);
    }

    private static void click(Dialog dialog, String text) {
        // Throws NullPointerException if no shown view in the dialog has exactly that text.
        GameStart.find(dialog.getWindow().getDecorView(), text).performClick();
        idle(0);
    }

    private static View banner() {
        return InsideNativeBridge.GNativeBannerAdAdvanceContainer;
    }

    private static ViewGroup bannerSub() {
        return InsideNativeBridge.GNativeBannerAdSubContainer;
    }

    @Test
    public void startShowsTheEngineUnderTheSplashWithTheBannerLayerHidden() {
        start(true, true);
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.isLoad);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("http://stand.alone.version/index.js"));
        assertSame(activity.findViewById(R.id.native_banner_ad_container), banner());
        assertEquals(View.GONE, banner().getVisibility());
        assertTrue(MainActivity.mSplashDialog.isShowing());
    }

    @Test
    public void deniedPermissionsStillStartTheGameAndGrantedOnesStartItOnce() {
        start(false, true);
        assertTrue(activity.isLoad);

        // A second launch in the same test, this time with every permission granted, to check that
        // the engine starts exactly once.
        controller = GameStart.launch();
        activity = controller.get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granted on the shadow application as well, so the activity's own permission checks agree
        // with the results passed below.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Counted before the answer, so GameEngine lines from the first launch do not count; the
        // answer must add exactly one line.
        int engines = logs("GameEngine").size();
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CODE, asked, granted);
        idle(0);
        assertEquals(engines + 1, logs("GameEngine").size());
    }

    @Test
    public void hideSplashDismissesIt() {
        start(true, true);
        JSBridge.hideSplash();
        idle(0);
        assertFalse(MainActivity.mSplashDialog.isShowing());
    }

    @Test
    public void noNetworkAsksToOpenTheSettingsChecksAgainOnReturnOrFinishes() {
        start(true, false);
        assertFalse(activity.isLoad);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(dialog).getTitle().toString());
        // The positive button must start the wireless settings screen; coming back from it, even
        // cancelled, checks the network again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        // The network is restored before the return, so the second check passes and the engine
        // starts with the banner layer in place.
        setNetwork(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle(0);
        assertTrue(activity.isLoad);
        assertSame(activity.findViewById(R.id.native_banner_ad_container), banner());

        // A fresh launch without a network; this time the negative button must finish the activity
        // instead.
        start(true, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateHandledByAutoUpdateApkStartsOnOneAndElseFinishes() throws Exception {
        // Written under target/test-classes/assets, where the launched app reads config.ini in
        // this build; with these two keys the game is expected to start with a network and to
        // finish without one.
        File override = new File("target/test-classes/assets/config.ini");
        override.getParentFile().mkdirs();
        Files.write(override.toPath(), "IsHandleUpdateAPK=1\nCheckNetwork=0\n".getBytes(StandardCharsets.UTF_8));
        try {
            start(true, true);
            assertTrue(activity.isLoad);
            assertSame(activity.findViewById(R.id.native_banner_ad_container), banner());
            start(true, false);
            assertFalse(activity.isLoad);
            assertTrue(activity.isFinishing());
        } finally {
            // Deleted in finally, so that the override does not reach later tests that read
            // config.ini.
            override.delete();
        }
    }

    @Test
    public void isOpenNetworkIsTrueWithTheCheckOff() {
        start(true, false);
        // Reinitialises the shared config from a string; with CheckNetwork=0, isOpenNetwork must
        // say true even though no network is active.
        config.GetInstance().init(new ByteArrayInputStream("CheckNetwork=0".getBytes(StandardCharsets.UTF_8)));
        assertTrue(activity.isOpenNetwork(activity));
    }

    @Test
    public void lifecyclePausesTheEngineASecondAfterTheScriptAndResumesAndDestroysIt() {
        start(true, true);
        // A pause reaches the script at once, but reaches the engine only after 1000 ms of clock
        // time.
        controller.pause();
        idle(0);
        assertTrue(toJS().contains("XNativeBridge.onPause(null)"));
        assertFalse(logs("GameEngine").contains("onPause"));
        idle(1000);
        assertTrue(logs("GameEngine").contains("onPause"));
        controller.resume();
        idle(0);
        assertTrue(logs("GameEngine").contains("onResume"));
        assertTrue(toJS().contains("XNativeBridge.onResume(null)"));
        // A pause followed within the second by a resume cancels the engine's pending pause, so
        // onPause stays logged once in this test.
        controller.pause().resume();
        idle(1000);
        assertEquals(1, Collections.frequency(logs("GameEngine"), "onPause"));
        // Steps run in Android's order, and destroying the activity must reach the engine's
        // onDestroy.
        controller.pause().stop().destroy();
        assertTrue(logs("GameEngine").contains("onDestroy"));
    }

    @Test
    public void rewardVideoWatchedToTheEndReportsFinished() {
        start(true, true);
        // The first request loads a video and shows its dialog.
        XNativeBridge.ShowRewardVideoAd("{}");
        idle(0);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // A second request while that video shows opens no new dialog; it sends the script a
        // ShowTip message instead.
        XNativeBridge.ShowRewardVideoAd("{}");
        idle(0);
        assertTrue(toJS().contains("XNativeBridge.ShowTip(广告加载中...)"));
        assertSame(video, ShadowDialog.getLatestDialog());
        // Advances exactly the 15000 ms play time, so the video's completion fires before the 关闭
        // click, and the last message to the script must report it finished.
        idle(15000);
        click(video, "关闭");
        assertEquals(REWARD_FINISHED, toJS().get(toJS().size() - 1));
    }

    @Test
    public void rewardVideoLoadFailureReportsAnErrorAndLetsTheNextRequestStart() {
        start(true, true);
        setNetwork(false);
        // With no network the load fails, and the script must be told IsError true and IsFinish
        // false.
        XNativeBridge.ShowRewardVideoAd("{}");
        idle(0);
        assertTrue(toJS().contains("XNativeBridge.ShowRewardVideoAd({\"ErrorMessage\":\"\",\"IsError\":true,\"IsFinish\":false})"));
        setNetwork(true);
        // After that failure, a new request must load and show a video and not be blocked by the
        // failed one.
        XNativeBridge.ShowRewardVideoAd("{}");
        idle(0);
        assertTrue(logs(InsideNativeBridge.TAG).contains("视频已显示"));
    }

    @Test
    public void bannerLoadsAgainAfterAFailureShowsHalfASecondAfterLoadingHidesAndIsReused() {
        start(true, true);
        setNetwork(false);
        XNativeBridge.ShowBanner();
        // The first load fails without a network; the next ShowBanner must try to load again.
        idle(1000);
        setNetwork(true);
        XNativeBridge.ShowBanner();
        idle(0);
        // The loaded view goes into the sub container at once, but the outer container stays GONE
        // for another 500 ms.
        assertEquals(1, bannerSub().getChildCount());
        assertEquals(View.GONE, banner().getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertTrue(toJS().contains(BANNER_STYLE));
        // Kept to check that a later ShowBanner, after HideBanner, reuses this ad instead of
        // loading a new one.
        Object loaded = InsideNativeBridge.GNativeBannerAd;
        XNativeBridge.HideBanner();
        idle(0);
        assertEquals(View.GONE, banner().getVisibility());
        XNativeBridge.ShowBanner();
        idle(0);
        // Showing an ad that is already loaded is immediate, with no 500 ms wait.
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertSame(loaded, InsideNativeBridge.GNativeBannerAd);
    }

    @Test
    public void bannerHiddenDuringTheDelayStaysHidden() {
        start(true, true);
        XNativeBridge.ShowBanner();
        // Hiding during the 500 ms delay must win, so the pending show does not reveal the
        // container.
        XNativeBridge.HideBanner();
        idle(1000);
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void bannerStyleMovesTheSubContainerOnlyWhenWantedAndWellFormed() {
        start(true, true);
        XNativeBridge.ShowBanner();
        idle(1000);
        int outer = banner().getWidth();
        int sub = bannerSub().getWidth();
        assertTrue(sub > 0 && outer > sub);
        // The sub container's expected x: centred in the outer container, plus half of half its
        // own width for offx 90; both divisions are integer, so with outer 400 and sub 200 this
        // gives 100 + 0.5 * 100 = 150.
        float moved = (outer - sub) / 2 + 0.5f * (sub / 2);
        XNativeBridge.UpdateBannerStyle("{\"offx\":90,\"offy\":0}");
        idle(0);
        assertEquals(moved, bannerSub().getX(), 0.01f);
        // A truncated style string is ignored and leaves the position where it was.
        XNativeBridge.UpdateBannerStyle("{\"offx\":");
        idle(0);
        assertEquals(moved, bannerSub().getX(), 0.01f);
        XNativeBridge.HideBanner();
        // While the banner is hidden, a style update is ignored too, so offx 0 does not move it
        // back to the centre.
        XNativeBridge.UpdateBannerStyle("{\"offx\":0,\"offy\":0}");
        idle(0);
        assertEquals(moved, bannerSub().getX(), 0.01f);
    }

    @Test
    public void bannerClosedByTheUserIsEmptiedAndShownAgainOnlyAfterTheCooldown() {
        start(true, true);
        XNativeBridge.ShowBanner();
        idle(1000);
        // A tap on the banner's close button empties the sub container at once.
        GameStart.find(bannerSub(), "×").performClick();
        assertEquals(0, bannerSub().getChildCount());
        int styles = toJS().size();
        // A ShowBanner within the cooldown after the close sends nothing to the script, not even
        // the style message.
        XNativeBridge.ShowBanner();
        idle(1000);
        assertEquals(styles, toJS().size());
        idle(60000);
        // Once the cooldown has passed, with no further call, exactly one message follows, and it
        // is the banner style.
        assertEquals(styles + 1, toJS().size());
        assertEquals(BANNER_STYLE, toJS().get(styles));
    }

    @Test
    public void recreateBannerReplacesTheLoadedOne() {
        start(true, true);
        XNativeBridge.ShowBanner();
        idle(1000);
        Object old = InsideNativeBridge.GNativeBannerAd;
        View oldView = bannerSub().getChildAt(0);
        // Recreating replaces both the ad object and its view, and leaves exactly one child in the
        // sub container.
        XNativeBridge.RecreateBanner();
        idle(0);
        assertNotSame(old, InsideNativeBridge.GNativeBannerAd);
        assertEquals(1, bannerSub().getChildCount());
        assertNotSame(oldView, bannerSub().getChildAt(0));
    }

    @Test
    public void interstitialReplacesThePreviousAndIsClearedOnCloseOrFailure() {
        start(true, true);
        XNativeBridge.ShowInteractionAd("{}");
        idle(0);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // A second interstitial dismisses the first dialog before its own is shown.
        XNativeBridge.ShowInteractionAd("{}");
        idle(0);
        assertFalse(first.isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        // Closing the dialog clears the bridge's interstitial field.
        click(second, "关闭");
        assertEquals(null, InsideNativeBridge.GInterstitialAd);
        setNetwork(false);
        // A load that fails for lack of a network also leaves the field null.
        XNativeBridge.ShowInteractionAd("{}");
        idle(0);
        assertEquals(null, InsideNativeBridge.GInterstitialAd);
    }

    @Test
    public void gameHubUpdateAndGiftGoToExclusiveAgent() {
        start(true, true);
        XNativeBridge.NativeMoreGame();
        XNativeBridge.AppUpdate();
        XNativeBridge.OpenGift();
        // Gift support reads as disabled here, yet OpenGift above still logs a call to open the
        // activity detail page.
        assertFalse(XNativeBridge.IsGiftEnabled());
        idle(0);
        // Order matters: NativeMoreGame and AppUpdate both open the game hub, then OpenGift opens
        // the activity detail page.
        assertEquals(List.of("openGameHub", "openGameHub", "openActivityDetail"), logs("ExclusiveAgent"));
    }

    @Test
    public void backFromTheAppSettingsShowsAToast() {
        start(true, true);
        // Request code 16061 with result 0 must show the returned-from-settings toast.
        activity.onActivityResult(16061, 0, new Intent());
        assertEquals(activity.getString(R.string.returned_from_app_settings_to_activity), ShadowToast.getTextOfLatestToast());
    }
}
