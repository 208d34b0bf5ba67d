package com.mob4399.adunion;

import android.app.Activity;

import com.mob4399.adunion.listener.OnAuRewardVideoAdListener;

/**
 * Stand-in for the 4399 AdUnion SDK's reward video: loads when built; the video is a placeholder
 * dialog that counts as watched to the end after PLAY_MILLIS.
 */
public class AdUnionRewardVideo extends StandInAd {
    public static final long PLAY_MILLIS = 15000;
    private final OnAuRewardVideoAdListener mListener;
    private final Runnable mComplete;
    private boolean mReady = false;

    public AdUnionRewardVideo(Activity activity, String adId, OnAuRewardVideoAdListener listener) {
        super(activity);
        mListener = listener;
        mComplete = listener::onVideoAdComplete;
        load();
    }

    @Override
    void onLoaded() {
        mReady = true;
        mListener.onVideoAdLoaded();
    }

    @Override
    void onFailed(String msg) {
        mListener.onVideoAdFailed(msg);
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        mListener.onVideoAdShow();
        showDialog(mListener::onVideoAdClicked, () -> {
            mHandler.removeCallbacks(mComplete);
            mListener.onVideoAdClosed();
        });
        mHandler.postDelayed(mComplete, PLAY_MILLIS);
    }

    public void release() {
        destroy();
    }
}
