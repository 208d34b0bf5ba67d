package com.mob4399.adunion;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mob4399.adunion.listener.OnAuBannerAdListener;

/** Stand-in for the 4399 AdUnion SDK's banner: a placeholder bar with a "×" button that closes it. */
public class AdUnionBanner extends StandInAd {
    private final OnAuBannerAdListener mListener;

    /**
     * adId is ignored in this stub, while the real AdUnion SDK uses it to request the ad for that
     * placement.
     */
    public AdUnionBanner(Activity activity, String adId, OnAuBannerAdListener listener) {
        super(activity);
        mListener = listener;
    }

    public void loadAd() {
        load();
    }

    @Override
    void onLoaded() {
        LinearLayout bar = new LinearLayout(mActivity);
        bar.addView(placeholder(250, 50, mListener::onBannerClicked));
        Button close = new Button(mActivity);
        close.setText("×");
        close.setOnClickListener(v -> whileAlive(mListener::onBannerClosed));
        bar.addView(close, new LinearLayout.LayoutParams(dp(50), dp(50)));
        mListener.onBannerLoaded(bar);
    }

    @Override
    void onFailed(String msg) {
        mListener.onBannerFailed(msg);
    }

    public void onDestroy() {
        destroy();
    }
}
