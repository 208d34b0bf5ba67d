package com.mob4399.adunion.listener;

/** Stand-in for the 4399 AdUnion SDK's reward video listener. */
public interface OnAuRewardVideoAdListener {
    void onVideoAdLoaded();

    void onVideoAdFailed(String msg);

    void onVideoAdClosed();

    void onVideoAdShow();

    void onVideoAdComplete();

    void onVideoAdClicked();
}
