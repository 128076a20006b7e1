/*
 * Holds one image string, null until set and returned unchanged.
 */
package com.telrania.coupleFrames.pojos;

public class AfterEffectPOJO {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
