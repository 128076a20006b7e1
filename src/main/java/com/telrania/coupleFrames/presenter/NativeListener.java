/*
 * A callback with no arguments that signals a native ad has loaded.
 */
package com.telrania.coupleFrames.presenter;

public interface NativeListener {
    void onNativeAdLoaded();
}
