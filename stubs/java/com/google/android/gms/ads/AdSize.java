// Stand-in for Google Play services' com.google.android.gms.ads.AdSize (an ad service, not rebuilt).
// A stand-in: the two banner sizes the app asks for (no ad is served in either).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
