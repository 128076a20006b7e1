/*
 * A callback handed the GPUImage filter chosen when an effect is clicked.
 */
package com.telrania.coupleFrames.presenter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public interface EffectClickListener {
    void onEffectClicked(GPUImageFilter filter);
}
