/*
 * Pairs a category name with a refcode string; both are null until set and stored exactly as
 * given.
 */
package com.telrania.coupleFrames.pojos;

public class BgCategoryPojo {
    private String name;
    private String refcode;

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
