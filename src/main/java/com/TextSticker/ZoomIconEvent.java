package com.TextSticker;

import android.view.MotionEvent;

/** Dragging the icon scales and rotates the current sticker about its centre. */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.onZoomFinished();
    }
}
