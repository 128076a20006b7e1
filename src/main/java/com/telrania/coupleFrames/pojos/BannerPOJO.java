/*
 * Carries ten string values for one banner entry. Each is filled through its own setter and stored
 * without checks or conversion, so version and packageId stay strings. Lists of these are what
 * BannerLoadingFinishedListener.onBannerLoaded receives. Every field is null until its setter
 * runs.
 */
package com.telrania.coupleFrames.pojos;

public class BannerPOJO {
    private String imageNew;
    private String promoApp;
    private String refCode;
    private String icon;
    private String cta;
    private String version;
    private String packageDesc;
    private String packageId;
    private String packageName;
    private String frameType;

    public void setImageNew(String imageNew) {
        this.imageNew = imageNew;
    }

    public void setPromoApp(String promoApp) {
        this.promoApp = promoApp;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }
}
