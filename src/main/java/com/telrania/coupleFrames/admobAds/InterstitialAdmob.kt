package com.telrania.coupleFrames.admobAds

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** Interstitials loaded and not yet shown, by ad unit id. */
private val interstitials = HashMap<String, InterstitialAd>()

/** Loads an interstitial for [adUnitId]; [onResult] tells whether one loaded. */
fun loadInterstitial(activity: Activity, adUnitId: String, onResult: (Boolean) -> Unit) {
    InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(),
        object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitials[adUnitId] = ad
                onResult(true)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                interstitials.remove(adUnitId)
                onResult(false)
            }
        })
}

/**
 * Shows the interstitial loaded for [adUnitId], then runs [onDone] with true once it is closed.
 * With no ad loaded, or when it fails to show, [onDone] runs at once with false.
 */
fun showInterstitial(activity: Activity, adUnitId: String, onDone: (Boolean) -> Unit) {
    val ad = interstitials.remove(adUnitId)
    if (ad == null) {
        onDone(false)
        return
    }
    ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            onDone(true)
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            onDone(false)
        }
    })
    ad.show(activity)
}
