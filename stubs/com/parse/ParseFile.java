// A stand-in for the Parse Android SDK (com.parse), called members only: a file column's value.
package com.parse;

public class ParseFile {
    private final String url;

    ParseFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
