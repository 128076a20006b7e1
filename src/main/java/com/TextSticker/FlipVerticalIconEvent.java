package com.TextSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker top to bottom. */
public class FlipVerticalIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.flipCurrentSticker(false);
    }
}
