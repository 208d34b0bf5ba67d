/*
 * Holds constants: the app id and name, and the ad slot ids for the reward video, splash, native,
 * interaction and banner placements.
 */
package demo;

public class XNativeSetting {

    public static final String AppId = "3277";
    public static final String AppName = "求生恐龙岛";


    public static final boolean IsExpress = false;
    public static final String RewardVideoId = "13720";
    public static final String SplashId = "13721";
    public static final String NativeId = "13722";
    public static final String InteractionId = "13723";
    public static final String BannerId = "14027";
    /**
     * 1000L * 30 = 30000 ms, i.e. 30 seconds.
     */
    public static final long ReactiveBannerMills = 1000L * 30;


}
