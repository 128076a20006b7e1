// Stand-in for Facebook's share SDK (com.facebook.share.ShareApi), a sign-in service not rebuilt
// here: called members only. No user is signed in, so share() posts nothing (the real one reports
// "insufficient permissions" to its callback; the app passes none, whose real type,
// FacebookCallback<Sharer.Result>, is left out).
package com.facebook.share;

import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {
    private ShareApi() {}

    public static void share(SharePhotoContent shareContent, Object callback) {
    }
}
