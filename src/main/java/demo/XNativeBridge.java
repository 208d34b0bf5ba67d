/*
 * Relays calls between the game's script layer and the native ad and service code in
 * InsideNativeBridge. Requests from script are forwarded to InsideNativeBridge. Most are queued
 * through Post onto InsideNativeBridge.GMainHandler and run later on that handler's thread, while
 * the query and service calls run directly on the caller's thread. The Do methods carry results
 * back the other way: each packs its values into text or a JSON string and posts a call to
 * ExportJavaFunction.CallBackToJS that names the script function to run. Because a Handler runs
 * posted work in order, callbacks reach script in the order they were posted.
 */
package demo;

import android.util.Log;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class XNativeBridge {
    public static String TAG = "XNativeBridge";

    /**
     * The JSON text is passed on unparsed, and this returns as soon as the work is queued, before
     * any ad is shown.
     */
    public static void ShowRewardVideoAd(final String rJsonData) {
        Post(new Runnable() {
            @Override
            public void run() {
                InsideNativeBridge.ShowRewardVideoAd(rJsonData);
            }
        });
    }

    public static void ShowBanner() {
        Post(new Runnable() {
            @Override
            public void run() {
                // The banner is requested with an empty JSON object as its options.
                InsideNativeBridge.ShowNativeBanner("{}");
            }
        });
    }

    public static void HideBanner() {
        Post(new Runnable() {
            @Override
            public void run() {
                InsideNativeBridge.HideNativeBanner();
            }
        });
    }

    public static void UpdateBannerStyle(final String rJsonData) {
        Post(new Runnable() {
            @Override
            public void run() {
                InsideNativeBridge.UpdateBannerStyle(rJsonData);
            }
        });
    }

    public static void RecreateBanner() {
        Post(new Runnable() {
            @Override
            public void run() {
                InsideNativeBridge.RecreateBanner();
            }
        });
    }

    public static void ShowInteractionAd(final String rJsonData) {
        Post(new Runnable() {
            @Override
            public void run() {
                InsideNativeBridge.ShowInteractionAd(rJsonData);
            }
        });
    }

    public static void HideInteractionAd() {


    }

    /**
     * Called directly rather than posted, because the int result has to be returned to the caller
     * at once; IsGiftEnabled works the same way.
     */
    public static int RuleState() {
        return InsideNativeBridge.RuleState();
    }

    public static void PrivacyPolicy() {
        InsideNativeBridge.PrivacyPolicy();
    }

    public static void NativeMoreGame() {
        InsideNativeBridge.NativeMoreGame();
    }

    public static void AppUpdate() {
        InsideNativeBridge.AppUpdate();
    }

    public static boolean IsGiftEnabled() {
        return InsideNativeBridge.IsGiftEnabled();
    }

    public static void OpenGift() {
        InsideNativeBridge.OpenGift();
    }

    public static void DoShowTips(final String tipsText) {
        Post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "ShowTips:" + tipsText);
                ExportJavaFunction.CallBackToJS(XNativeBridge.class, "ShowTip", tipsText);
            }
        });
    }


    public static void DoOnPause() {
        Post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(XNativeBridge.class, "onPause", null);
            }
        });
    }

    public static void DoOnResume() {
        Post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(XNativeBridge.class, "onResume", null);
            }
        });
    }

    /**
     * The value reaches script through Double.toString, so 30 arrives as "30.0".
     */
    public static void DoDisableShowBannerAd(final Double time) {
        Log.i(TAG, "DoDisableShowBannerAd: " + time);
        Post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "DoDisableShowBannerAd");
                ExportJavaFunction.CallBackToJS(XNativeBridge.class, "DisableShowBannerAd", time.toString());
            }
        });
    }

    /**
     * With isError true and error "timeout", script receives
     * {"ErrorMessage":"timeout","IsError":true}; if error is null, org.json's put drops that key
     * and only IsError is sent.
     */
    public static void DoLoadBannerAdResult(final boolean isError, final String error) {
        Log.i(TAG, "DoLoadBannerAdResult: " + isError + ", msg:" + error);
        Post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ErrorMessage", error);
                    jsonObject.put("IsError", isError);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ExportJavaFunction.CallBackToJS(XNativeBridge.class, "JSLoadBannerAdResult", jsonObject.toString());
            }
        });
    }

    public static void DoJSUpdateBannerStyle() {
        Post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "DoUpdateBannerStyle");
                // Passes null as the argument, so the script function gets only the event and no
                // payload.
                ExportJavaFunction.CallBackToJS(XNativeBridge.class, "JSUpdateBannerStyle", null);
            }
        });
    }

    /**
     * Script receives {"IsVisible":true} or {"IsVisible":false}.
     */
    public static void DoShowInteractionAd(final boolean isVisible) {
        Post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("IsVisible", isVisible);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ExportJavaFunction.CallBackToJS(XNativeBridge.class, "ShowInteractionAd", jsonObject.toString());
            }
        });
    }

    /**
     * The parameter order here (error, isError, isFinish) differs from DoLoadBannerAdResult
     * (isError, error), so check the order at each call site.
     */
    public static void DoShowRewardVideoAd(final String error, final boolean isError, final boolean isFinish) {
        Post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ErrorMessage", error);
                    jsonObject.put("IsError", isError);
                    jsonObject.put("IsFinish", isFinish);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ExportJavaFunction.CallBackToJS(XNativeBridge.class, "ShowRewardVideoAd", jsonObject.toString());
            }
        });
    }

    /**
     * Returns Handler.post's result, which is false when the runnable could not be queued; every
     * caller here ignores it.
     */
    private final static boolean Post(Runnable runnable) {
        return InsideNativeBridge.GMainHandler.post(runnable);
    }
}
