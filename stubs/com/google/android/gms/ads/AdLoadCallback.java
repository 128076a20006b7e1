// Stand-in for Google Mobile Ads (com.google.android.gms.ads), called members only: no ad ever
// loads here; every load reports "no fill" to its callback.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
