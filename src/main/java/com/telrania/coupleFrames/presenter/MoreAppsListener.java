/*
 * A callback that receives the loaded MoreAppPOJO entries together with an integer refCode.
 */
package com.telrania.coupleFrames.presenter;

import com.telrania.coupleFrames.pojos.MoreAppPOJO;

import java.util.ArrayList;

public interface MoreAppsListener {
    void onLoadingMoreAppsFinish(ArrayList<MoreAppPOJO> alMoreApps, int refCode);
}
