// A stand-in for the Parse Android SDK (com.parse), called members only: one row as the server
// sent it.
package com.parse;

import org.json.JSONObject;

public class ParseObject {
    private final JSONObject data;

    ParseObject(JSONObject data) {
        this.data = data;
    }

    /** A file column gives a ParseFile, any other column its plain JSON value, a missing one null. */
    public Object get(String key) {
        Object value = data.opt(key);
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject && "File".equals(((JSONObject) value).optString("__type"))) {
            return new ParseFile(((JSONObject) value).optString("url", null));
        }
        return value;
    }
}
