// Stand-in for Facebook's share SDK (com.facebook.share.model.SharePhoto), a sign-in service not
// rebuilt here: called members only.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stores the builder's bitmap and caption; unlike the SDK class, it has no getters.
 */
public final class SharePhoto {
    private final Bitmap bitmap;
    private final String caption;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        caption = builder.caption;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
