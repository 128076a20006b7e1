/*
 * Holds an image string and a type string for one item; both are null until set and stored
 * unchanged.
 */
package com.telrania.coupleFrames.pojos;

public class BgSubCategoryPojo {
    private String image;
    private String type;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
