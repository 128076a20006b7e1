/*
 * Holds an app's name, icon image and id as strings, each null until set and returned exactly as
 * stored. Lists of these are what MoreAppsListener.onLoadingMoreAppsFinish receives.
 */
package com.telrania.coupleFrames.pojos;

public class MoreAppPOJO {
    private String appName;
    private String appiconImage;
    private String appId;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppiconImage() {
        return appiconImage;
    }

    public void setAppiconImage(String appiconImage) {
        this.appiconImage = appiconImage;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
