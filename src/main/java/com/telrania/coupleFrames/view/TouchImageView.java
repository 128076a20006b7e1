package com.telrania.coupleFrames.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image layer the user may move (the face images of the face-suit editor): drag, pinch and
 * rotate come from a {@link com.telrania.coupleFrames.MultiTouchListener} set on it, through the
 * view's own translation, scale and rotation.
 */
public class TouchImageView extends AppCompatImageView {
    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
