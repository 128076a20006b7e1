package com.TextSticker;

import android.view.MotionEvent;

/** Removes the current sticker. */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
