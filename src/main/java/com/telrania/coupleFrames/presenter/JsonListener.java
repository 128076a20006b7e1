/*
 * A callback that receives one fetched JSON object per call.
 */
package com.telrania.coupleFrames.presenter;

import org.json.JSONObject;

public interface JsonListener {
    void onJsonFetched(JSONObject json);
}
