// Stand-in for Google Mobile Ads (com.google.android.gms.ads), called members only: no ad ever
// loads here; every load reports "no fill" to its callback.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Posts the stand-in's only outcome of a load, "no fill", to the main thread. */
    static void postNoFill(Callback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onFailed(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.")));
    }

    interface Callback {
        void onFailed(LoadAdError error);
    }
}
