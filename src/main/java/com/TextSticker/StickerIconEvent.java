package com.TextSticker;

import android.view.MotionEvent;

/** What a corner icon does with the touch that starts on it; it acts on the current sticker. */
public interface StickerIconEvent {
    void onActionDown(TextStickerView view, MotionEvent event);

    void onActionMove(TextStickerView view, MotionEvent event);

    void onActionUp(TextStickerView view, MotionEvent event);
}
