package com.telrania.coupleFrames.backgroundTasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Makes a new bitmap from the given one, leaving the input untouched: for blemish, the fine
 * detail (the high-pass part, pixel minus its blur) is taken away in proportion to power; for
 * whitening, a log brightening curve is blended in in proportion to power. Power runs 0..100.
 * The callback runs on the UI thread; nothing is called when the task is cancelled.
 */
public class HighPassFilterTask extends AsyncTask<Bitmap, Void, Bitmap> {

    public interface Callback {
        void onProcessingFinished(Bitmap bitmap);

        void onProcessingFailed();
    }

    private static final double WHITENING_BETA = 10.0;

    private final boolean isWhitening;
    private final float power;
    private final Callback callback;

    public HighPassFilterTask(boolean isWhitening, float power, Callback callback) {
        this.isWhitening = isWhitening;
        this.power = power;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        try {
            Bitmap src = bitmaps[0];
            int w = src.getWidth(), h = src.getHeight();
            int[] pixels = new int[w * h];
            src.getPixels(pixels, 0, w, 0, 0, w, h);
            float k = Math.max(0f, Math.min(1f, power / 100f));
            int[] out = isWhitening ? whiten(pixels, k) : smooth(pixels, w, h, k);
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(out, 0, w, 0, 0, w, h);
            return result;
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            callback.onProcessingFailed();
        } else {
            callback.onProcessingFinished(bitmap);
        }
    }

    private static int[] whiten(int[] pixels, float k) {
        int[] curve = new int[256];
        for (int x = 0; x < 256; x++) {
            double y = Math.log(x / 255.0 * (WHITENING_BETA - 1) + 1) / Math.log(WHITENING_BETA) * 255.0;
            curve[x] = (int) Math.round(x + (y - x) * k);
        }
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            out[i] = (p & 0xff000000) | curve[(p >> 16) & 0xff] << 16 | curve[(p >> 8) & 0xff] << 8 | curve[p & 0xff];
        }
        return out;
    }

    /** Each channel becomes pixel - k * (pixel - blur), the blur a box blur across and down. */
    private static int[] smooth(int[] pixels, int w, int h, float k) {
        int radius = Math.max(1, Math.min(w, h) / 50);
        int[] blur = boxBlur(boxBlur(pixels, w, h, radius, 1, w), w, h, radius, w, 1);
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], b = blur[i], q = p & 0xff000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int c = (p >> shift) & 0xff;
                q |= Math.round(c + (((b >> shift) & 0xff) - c) * k) << shift;
            }
            out[i] = q;
        }
        return out;
    }

    /**
     * Averages each pixel's colour over 2 * radius + 1 pixels along one direction: step is the
     * index distance between neighbours, lineStep between the starts of lines.
     */
    private static int[] boxBlur(int[] pixels, int w, int h, int radius, int step, int lineStep) {
        int lines = step == 1 ? h : w, length = step == 1 ? w : h;
        int[] out = new int[pixels.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++, n++) {
                    int p = pixels[start + j * step];
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[start + i * step] = (pixels[start + i * step] & 0xff000000) | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}
