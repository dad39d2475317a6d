// Stand-in for Google Play services' ads (an ad service: not rebuilt here): told of an ad's end.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
