/*
 * A callback that receives the whole loaded list of BannerPOJO entries in one call.
 */
package com.telrania.coupleFrames.presenter;

import com.telrania.coupleFrames.pojos.BannerPOJO;

import java.util.ArrayList;

public interface BannerLoadingFinishedListener {
    void onBannerLoaded(ArrayList<BannerPOJO> alBanner);
}
