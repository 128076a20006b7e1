package com.telrania.coupleFrames;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Moves the view it is set on: one finger drags it, two fingers scale and rotate it, through the
 * view's translation, scale and rotation. A tap (no move beyond the touch slop) is passed on as a
 * click, so the view's click listener still runs.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 10f;

    private int touchSlop = -1;
    private float downX;
    private float downY;
    private float startTranslationX;
    private float startTranslationY;
    private boolean moved;
    private boolean twoFingers;
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;
    private float startMidX;
    private float startMidY;

    public MultiTouchListener() {
    }

    public MultiTouchListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchSlop < 0) touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // Pointers are taken in the parent's coordinates: the view's own ones move with it.
        float[] points = parentPoints(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = points[0];
                downY = points[1];
                startTranslationX = view.getTranslationX();
                startTranslationY = view.getTranslationY();
                moved = false;
                twoFingers = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    twoFingers = true;
                    moved = true;
                    startDistance = distance(points);
                    startAngle = angle(points);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                    startMidX = (points[0] + points[2]) / 2f;
                    startMidY = (points[1] + points[3]) / 2f;
                    startTranslationX = view.getTranslationX();
                    startTranslationY = view.getTranslationY();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (twoFingers && points.length >= 4) {
                    if (startDistance > 0f) {
                        float scale = Math.max(MIN_SCALE,
                                Math.min(MAX_SCALE, startScale * distance(points) / startDistance));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    view.setRotation(startRotation + angle(points) - startAngle);
                    view.setTranslationX(startTranslationX + (points[0] + points[2]) / 2f - startMidX);
                    view.setTranslationY(startTranslationY + (points[1] + points[3]) / 2f - startMidY);
                } else if (!twoFingers) {
                    float dx = points[0] - downX;
                    float dy = points[1] - downY;
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) moved = true;
                    if (moved) {
                        view.setTranslationX(startTranslationX + dx);
                        view.setTranslationY(startTranslationY + dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) view.performClick();
                return true;
            default:
                return true;
        }
    }

    /** Every pointer's x, y in the parent's coordinates. */
    private static float[] parentPoints(View view, MotionEvent event) {
        float[] points = new float[event.getPointerCount() * 2];
        for (int i = 0; i < event.getPointerCount(); i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        Matrix matrix = view.getMatrix();
        matrix.mapPoints(points);
        for (int i = 0; i < points.length; i += 2) {
            points[i] += view.getLeft();
            points[i + 1] += view.getTop();
        }
        return points;
    }

    private static float distance(float[] p) {
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
    }

    private static float angle(float[] p) {
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
