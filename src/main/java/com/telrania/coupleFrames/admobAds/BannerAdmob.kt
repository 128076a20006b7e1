/*
 * An Activity extension that builds a standard-size banner AdView and puts it in the container in
 * place of what was there. It then starts the load. The listener is attached before loadAd, so
 * whichever way the load ends, one of the two callbacks runs.
 */
package com.telrania.coupleFrames.admobAds

import android.app.Activity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/** Puts a banner for [adUnitId] into [container]; [onLoaded] or [onFailed] reports the load. */
fun Activity.showAdmobBanner(
    adUnitId: String,
    container: FrameLayout,
    onLoaded: () -> Unit,
    onFailed: () -> Unit
) {
    val adView = AdView(this)
    adView.setAdUnitId(adUnitId)
    adView.setAdSize(AdSize.BANNER)
    adView.setAdListener(object : AdListener() {
        override fun onAdLoaded() {
            onLoaded()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            onFailed()
        }
    })
    // Clearing first means repeated calls replace the banner instead of stacking them.
    container.removeAllViews()
    container.addView(adView)
    adView.loadAd(AdRequest.Builder().build())
}
