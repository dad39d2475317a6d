// Stand-in for Google Play services' ads (an ad service: not rebuilt here): a loaded ad is shown
// at once and closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean mLoaded;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Closes at once here; a real ad waits for the user.
     */
    public void show() {
        if (mLoaded) {
            mLoaded = false;
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
        }
    }
}
