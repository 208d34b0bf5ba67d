package com.mob4399.adunion.listener;

/** Stand-in for the 4399 AdUnion SDK's interstitial listener. */
public interface OnAuInterstitialAdListener {
    void onInterstitialLoaded();

    void onInterstitialLoadFailed(String msg);

    void onInterstitialClicked();

    void onInterstitialClosed();
}
