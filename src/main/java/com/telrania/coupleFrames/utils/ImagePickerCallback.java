package com.telrania.coupleFrames.utils;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

/**
 * Java form of the picker's result callback: the images the user picked (empty when none).
 */
public interface ImagePickerCallback {
    void onImagesSelected(List<Image> images);
}
