/*
 * A callback that reports a clicked list item by its app id string.
 */
package com.telrania.coupleFrames.presenter;

public interface RvMoreAppsResponseListener {
    void onRvMoreAppsItemClick(String appId);
}
