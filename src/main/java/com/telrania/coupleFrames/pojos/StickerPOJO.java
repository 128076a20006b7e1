/*
 * Holds image, name and refcode strings for one sticker entry, each null until its setter runs and
 * returned unchanged by its getter.
 */
package com.telrania.coupleFrames.pojos;

public class StickerPOJO {
    private String image;
    private String name;
    private String refcode;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRefcode() {
        return refcode;
    }

    public void setRefcode(String refcode) {
        this.refcode = refcode;
    }
}
