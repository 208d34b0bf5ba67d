/*
 * Keeps the app's ad and game-hub state in static fields and offers static entry points to show
 * reward videos, banners and interstitials and to open hub pages. MainActivity is expected to set
 * GMainActivity and the two banner containers, because the banner show, hide and style methods use
 * the containers directly. Each ad type follows one pattern: a Show method releases or clears the
 * held instance, an Init method builds a new one with a listener, and the listener callbacks reset
 * the static fields so the next request starts over. Results and follow-up requests go to the game
 * through XNativeBridge calls. ExclusiveAgent screens are posted to GMainHandler.
 */
package demo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.m4399.ea.api.ExclusiveAgent;

import com.mob4399.adunion.AdUnionBanner;
import com.mob4399.adunion.AdUnionInterstitial;
import com.mob4399.adunion.AdUnionNative;
import com.mob4399.adunion.AdUnionRewardVideo;
import com.mob4399.adunion.listener.OnAuBannerAdListener;
import com.mob4399.adunion.listener.OnAuInterstitialAdListener;
import com.mob4399.adunion.listener.OnAuRewardVideoAdListener;

import org.json.JSONException;
import org.json.JSONObject;

public class InsideNativeBridge {
    public static String TAG = "InsideNativeBridge";
    /**
     * Activity passed to every ad constructor and ExclusiveAgent call here.
     * MainActivity.InitGameMain sets it, and OnPause and OnResume do nothing while it is null.
     */
    public static MainActivity GMainActivity = null;
    public static AdUnionNative GNativeAd = null;

    public static AdUnionRewardVideo GRewardVideoAd = null;
    /**
     * True from ShowRewardVideoAd until the video fails, completes or closes. While it is true,
     * further requests only show a tip, and onVideoAdLoaded shows the video only when it is still
     * true.
     */
    public static boolean GRewardVideoAdShow = false;
    /**
     * Cleared whenever a reward video instance is built and set only by onVideoAdComplete.
     * onVideoAdClosed then hands it to the game as the reward result.
     */
    public static boolean GRewardVideoAdIsFinished = false;

    public static AdUnionBanner GNativeBannerAd = null;
    /**
     * Outer banner layout. Showing and hiding the banner switches its visibility between VISIBLE
     * and GONE.
     */
    public static RelativeLayout GNativeBannerAdAdvanceContainer;
    /**
     * Inner layout that holds the loaded banner view and is moved horizontally by
     * UpdateStyleNativeBannerAd.
     */
    public static RelativeLayout GNativeBannerAdSubContainer;
    /**
     * Whether the game currently wants the banner. The delayed runnables posted by the banner
     * listener check it when they run, so a hide in the meantime cancels their effect.
     */
    public static boolean GNativeBannerAdShow = false;
    /**
     * Wall-clock time in milliseconds of the last banner close. Starting at 0 lets the first
     * ShowNativeBanner pass the 40 s cooldown.
     */
    public static long GNativeBannerAdCloseTime = 0;

    public static AdUnionInterstitial GInterstitialAd = null;

    public static boolean GInterstitialAdShow = false;

    /**
     * Main-thread handler for delayed banner work and ExclusiveAgent calls. MainActivity also
     * posts its delayed engine pause here, using itself as the token.
     */
    public static Handler GMainHandler = new Handler(Looper.getMainLooper());

    public static void ShowTips() {
    }

    public static void Initialize() {
    }

    /**
     * 初始化插屏广告
     */
    private static void InitInterstitialAd() {
        // Only one interstitial is kept. ShowInteractionAd destroys and clears the old one first,
        // so this builds a fresh instance.
        if (GInterstitialAd != null)
            return;

        // The listener shows the ad as soon as it loads, so building the instance is the whole
        // show request.
        GInterstitialAd = new AdUnionInterstitial(GMainActivity,XNativeSetting.InteractionId, new OnAuInterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                Log.e(TAG, "Intertitial loaded and show");
                if (GInterstitialAd != null) {
                    GInterstitialAd.show();
                }
            }

            @Override
            public void onInterstitialLoadFailed(String msg) {
                Log.e(TAG, "Intertitial load failed: " + msg);
                // Clearing the field on failure lets the next request build a new instance.
                GInterstitialAd = null;
            }

            @Override
            public void onInterstitialClicked() {
                Log.e(TAG, "Intertitial clicked");
            }

            @Override
            public void onInterstitialClosed() {
                Log.e(TAG, "Intertitial closed");

                // The field is cleared before onDestroy, so no later call finds the destroyed
                // instance in it.
                AdUnionInterstitial ad = GInterstitialAd;
                GInterstitialAd = null;
                ad.onDestroy();
            }
        });
    }

    public static void ShowRewardVideoAd(String adID) {
        // A request made while a video is running is answered with a tip instead of a second load.
        if (GRewardVideoAdShow) {
            XNativeBridge.DoShowTips("广告加载中...");
            return;
        }

        if (GRewardVideoAd != null) {
            GRewardVideoAd.release();
            Log.d(TAG, "ShowRewardVideoAd, RewardVideoAd.release");
        }

        // Set before the instance is built, so that onVideoAdLoaded shows the video straight away.
        // The load uses the configured RewardVideoId.
        GRewardVideoAdShow = true;
        InsideNativeBridge.InitRewardVideoAd(XNativeSetting.RewardVideoId);
    }

    /**
     * 初始化视频广告
     */
    private static void InitRewardVideoAd(String adID) {
        if (GRewardVideoAd != null)
            return;

        // Cleared for each new instance, so a completion from an earlier video can't be reported
        // as this video's reward.
        GRewardVideoAdIsFinished = false;
        GRewardVideoAd = new AdUnionRewardVideo(GMainActivity,adID, new OnAuRewardVideoAdListener() {
            @Override
            public void onVideoAdLoaded() {
                Log.i(TAG, "VideoAd loaded");
                if(GRewardVideoAdShow && GRewardVideoAd.isReady()){
                    GRewardVideoAd.show();
                }
            }

            @Override
            public void onVideoAdFailed(String msg) {
                Log.e(TAG, "视频加载失败,错误信息: " + msg);
                // A failed load is reported at once, with true as the second argument and false as
                // the reward flag. The state is then cleared so the next request starts over.
                XNativeBridge.DoShowRewardVideoAd("", true, false);
                GRewardVideoAdShow = false;
                GRewardVideoAd = null;
            }

            @Override
            public void onVideoAdClosed() {
                Log.e(TAG, "VideoAd closed");
                // The reward flag is true only if onVideoAdComplete ran before the close. Complete
                // then close gives ("", false, true); closing early gives ("", false, false).
                XNativeBridge.DoShowRewardVideoAd("", false, GRewardVideoAdIsFinished);
                GRewardVideoAdShow = false;
                GRewardVideoAd = null;
            }

            @Override
            public void onVideoAdShow() {
                Log.i(TAG, "视频已显示");
            }

            @Override
            public void onVideoAdComplete() {
                Log.e(TAG, "VideoAd complete");
                // Completion clears the show flag and the instance but leaves reporting to
                // onVideoAdClosed, which reads the finished flag set here.
                GRewardVideoAdShow = false;
                GRewardVideoAd = null;
                GRewardVideoAdIsFinished = true;
            }

            @Override
            public void onVideoAdClicked() {
                Log.i(TAG, "VideoAd clicked");
            }
        });
    }

    public static void ShowNativeBanner(String adID) {
        Log.d(TAG, "ShowNativeBanner - " + adID);
        // Requests within 40000 ms of the last close are ignored. If the banner closed at t, a
        // request at t + 30000 returns here and one at t + 40000 goes on.
        if (System.currentTimeMillis() - GNativeBannerAdCloseTime < 40000) {
            return;
        }

        GNativeBannerAdShow = true;
        // The first request builds and loads a banner, which shows itself after loading. Later
        // requests only make the existing one visible again.
        if (GNativeBannerAd == null) {
            InsideNativeBridge.InitNativeBannerAd(XNativeSetting.BannerId);
        } else {
            InsideNativeBridge.ShowNativeBannerAd();
        }
    }

    public static void HideNativeBanner() {
        // Clearing the flag also keeps the pending 500 ms show and 60 s re-show runnables from
        // acting.
        GNativeBannerAdShow = false;
        InsideNativeBridge.HideNativeBannerAd();
    }

    public static void UpdateBannerStyle(String msg) {
        Log.d(TAG, "UpdateBannerStyle - " + msg);
        try {
            // The message must be a JSON object with numeric offx and offy. A missing or
            // non-numeric key throws JSONException, which is printed and leaves the banner where
            // it is.
            JSONObject jo = new JSONObject(msg);
            float offsetX = (float) jo.getDouble("offx");
            float offsetY = (float) jo.getDouble("offy");

            InsideNativeBridge.UpdateStyleNativeBannerAd(offsetX, offsetY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void RecreateBanner() {
        Log.d(TAG, "RecreateBanner");
        // An existing banner is destroyed and its view removed before a new one is built, because
        // InitNativeBannerAd returns early while the field is set.
        if (GNativeBannerAd != null) {
            Log.d(TAG, "RecreateBanner.onAdDestroy");
            GNativeBannerAd.onDestroy();
            GNativeBannerAd = null;
            GNativeBannerAdSubContainer.removeAllViews();
        }

        InitNativeBannerAd(XNativeSetting.BannerId);
    }

    private static void InitNativeInterstitialAd(String adId) {

    }

    public static int RuleState() {
        return 0;
    }

    /**
     * 初始化 原生广告
     */
    private static void InitNativeAd(String adId) {
        Log.i(TAG, "InitNativeAd");
        if (GNativeBannerAd != null)
            return;

    }

    /**
     * 初始化 原生广告
     */
    private static void InitNativeBannerAd(String adId) {
        Log.i(TAG, "InitNativeBannerAd");
        if (GNativeBannerAd != null)
            return;

        // The container stays hidden while the new banner loads, and the loaded callback shows it
        // later. The configured BannerId is used for the load, not the adId parameter.
        InsideNativeBridge.HideNativeBannerAd();
        GNativeBannerAd = new AdUnionBanner(GMainActivity,XNativeSetting.BannerId, new OnAuBannerAdListener() {
            @Override
            public void onBannerLoaded(View view) {
                if (view != null ) {
                    // Old views are removed, so the sub container holds only the newest banner
                    // view.
                    if (GNativeBannerAdSubContainer.getChildCount() > 0) {
                        GNativeBannerAdSubContainer.removeAllViews();
                    }

                    GNativeBannerAdSubContainer.addView(view);
                    Log.i(TAG, "banner loaded ------attach view");
                }

                Log.i(TAG, "banner loaded");
                // The banner is shown 500 ms after loading, and only if the game still wants it at
                // that moment.
                GMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (GNativeBannerAdShow) {
                            InsideNativeBridge.ShowNativeBannerAd();
                        }
                    }
                },500) ;
            }

            @Override
            public void onBannerFailed(String msg) {
                Log.e(TAG, "banner load failed," + msg);
                // Clearing the field on failure lets the next ShowNativeBanner load a fresh banner.
                GNativeBannerAd = null;
            }

            @Override
            public void onBannerClicked() {
                Log.i(TAG, "banner click");
            }

            @Override
            public void onBannerClosed() {
                Log.i(TAG, "banner closed");
                if (GNativeBannerAdSubContainer != null) {
                    GNativeBannerAdSubContainer.removeAllViews();
                }

                // Recording the close time starts the 40 s cooldown that ShowNativeBanner checks.
                GNativeBannerAdCloseTime = System.currentTimeMillis();
                // After 60 s, once the cooldown has passed, the game is asked through
                // XNativeBridge.ShowBanner to show the banner again, but only if it still wants
                // one.
                GMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (GNativeBannerAdShow) {
                            XNativeBridge.ShowBanner();
                        }
                    }
                },60000) ;
            }
        });

        // Loading starts here, and the outcome arrives through the listener above.
        GNativeBannerAd.loadAd();
    }

    public static void ShowInteractionAd(String adID) {
        Log.d(TAG, "ShowInteractionAd - " + adID);

        // Any held interstitial is destroyed and cleared first, since InitInterstitialAd returns
        // early while the field is set.
        if(GInterstitialAd != null) {
            GInterstitialAd.onDestroy();
            GInterstitialAd = null;
        }

        InitInterstitialAd();
    }

    public static void ShowInterAd() {
    }

    public static void HideInterAd() {
    }

    public static void PrivacyPolicy() {
    }

    public static void NativeMoreGame() {
        // The hub screen is posted to the main-looper handler, so it opens on the main thread
        // whichever thread calls this.
        GMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ExclusiveAgent.openGameHub(GMainActivity);
            }
        });
    }

    public static boolean IsGiftEnabled() {
        // Answered directly on the calling thread, unlike the open calls around it, which are
        // posted.
        return ExclusiveAgent.isActivityDetailEnabled();
    }

    public static void OpenGift() {
        GMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ExclusiveAgent.openActivityDetail(GMainActivity);
            }
        });
    }

    public static void AppUpdate() {
        // Opens the same game hub page as NativeMoreGame.
        GMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ExclusiveAgent.openGameHub(GMainActivity);
            }
        });
    }

    public static void ShowNativeBannerAd() {
        // Does nothing until a banner has been built.
        if (GNativeBannerAd == null)
            return;

        GNativeBannerAdAdvanceContainer.setVisibility(View.VISIBLE);
        XNativeBridge.DoJSUpdateBannerStyle();
    }

    public static void HideNativeBannerAd() {
        // Hiding needs no banner instance, only the container that MainActivity set.
        GNativeBannerAdAdvanceContainer.setVisibility(View.GONE);
    }

    public static void UpdateStyleNativeBannerAd(float offsetX, float offsetY) {
        // Offsets are ignored while the game doesn't want the banner.
        if (!GNativeBannerAdShow)
            return;

        // An offsetX of ±180 moves the banner half its own width from the centre, and the widths
        // use integer division. With an outer width of 1080, an inner width of 600 and offsetX 90:
        // baseOffsetX = 90/180*300 = 150, and from = (1080-600)/2 + 150 = 390.
        float baseOffsetX = offsetX / 180.0f * (GNativeBannerAdSubContainer.getWidth() / 2);
        float from = (GNativeBannerAdAdvanceContainer.getWidth() - GNativeBannerAdSubContainer.getWidth()) / 2 + baseOffsetX;
        Log.i(TAG, String.format("%f = (%d - %d) / 2 + %f", from, GNativeBannerAdAdvanceContainer.getWidth(), GNativeBannerAdSubContainer.getWidth(), baseOffsetX));
        GNativeBannerAdSubContainer.setX(from);
    }

    public static void OnPause() {
        // Pause and resume are forwarded only after MainActivity has registered itself.
        if (GMainActivity != null) {
            XNativeBridge.DoOnPause();
        }
    }

    public static void OnResume() {
        if (GMainActivity != null) {
            XNativeBridge.DoOnResume();
        }
    }
}
