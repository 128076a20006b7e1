package com.telrania.coupleFrames.model;

/**
 * One photo slot of a face-suit frame, in the frame's 612x850 space; status tells which slot is
 * the man's.
 */
public class SubFrameModel {
    private final int x, y, width, height, status;

    public SubFrameModel(int x, int y, int width, int height, int status) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.status = status;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStatus() {
        return status;
    }
}
