/*
 * Builds an AdLoader for the ad unit and starts one request. On success it inflates the given
 * layout and binds the headline, body, call-to-action and icon. It then registers the view with
 * the ad and swaps it into the container before calling onLoaded. A failure passes the SDK's error
 * message to onFailed and leaves the container untouched.
 */
package com.telrania.coupleFrames.admobAds

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.telrania.coupleFrames.R

/**
 * Loads a native ad into [container], inflated from [layout] (a NativeAdView holding ad_headline,
 * ad_body, ad_app_icon and ad_call_to_action); [onLoaded] or [onFailed] tells the caller.
 */
fun loadNativeAdmob(
    activity: Activity,
    container: FrameLayout,
    adUnitId: String,
    @LayoutRes layout: Int,
    onLoaded: (NativeAd) -> Unit,
    onFailed: (String) -> Unit
) {
    AdLoader.Builder(activity, adUnitId)
        .forNativeAd { nativeAd ->
            val adView = activity.layoutInflater.inflate(layout, container, false) as NativeAdView
            // The layout is inflated without being attached, so the container keeps its old
            // content until the ad is ready. The cast fails if the layout's root is not a
            // NativeAdView.
            adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline).apply { text = nativeAd.headline }
            adView.bodyView = adView.findViewById<TextView>(R.id.ad_body).apply { text = nativeAd.body }
            adView.callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action).apply { text = nativeAd.callToAction }
            // An ad without an icon passes a null drawable, which leaves the icon view empty.
            adView.iconView = adView.findViewById<ImageView>(R.id.ad_app_icon).apply { setImageDrawable(nativeAd.icon?.drawable) }
            // Called after all four asset views are assigned, so the ad is registered with the
            // views that are actually filled.
            adView.setNativeAd(nativeAd)
            container.removeAllViews()
            container.addView(adView)
            // The ad is handed to the caller; this function keeps no reference to it.
            onLoaded(nativeAd)
        }
        .withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                onFailed(error.message)
            }
        })
        .build()
        .loadAd(AdRequest.Builder().build())
}
