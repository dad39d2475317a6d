// Stand-in for Google Play services' ads (an ad service: not rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
