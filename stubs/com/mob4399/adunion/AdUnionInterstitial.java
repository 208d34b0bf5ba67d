package com.mob4399.adunion;

import android.app.Activity;

import com.mob4399.adunion.listener.OnAuInterstitialAdListener;

/** Stand-in for the 4399 AdUnion SDK's interstitial: loads when built, shows a placeholder dialog. */
public class AdUnionInterstitial extends StandInAd {
    private final OnAuInterstitialAdListener mListener;

    /**
     * adId is ignored in this stub, unlike the real AdUnion SDK, which requests that placement's
     * ad.
     */
    public AdUnionInterstitial(Activity activity, String adId, OnAuInterstitialAdListener listener) {
        super(activity);
        mListener = listener;
        load();
    }

    @Override
    void onLoaded() {
        mListener.onInterstitialLoaded();
    }

    @Override
    void onFailed(String msg) {
        mListener.onInterstitialLoadFailed(msg);
    }

    public void show() {
        showDialog(mListener::onInterstitialClicked, mListener::onInterstitialClosed);
    }

    public void onDestroy() {
        destroy();
    }
}
