/*
 * Runs a HighPassFilterTask on a bitmap in the background and reports progress and results to the
 * screen through the View interface. The two process methods differ only in the first task
 * argument: false for blemish smoothing, true for whitening. At most one task is tracked: starting
 * a new one cancels the previous unfinished one, and onDestroy cancels it and dismisses the
 * progress dialog.
 */
package com.telrania.coupleFrames.activities;

import android.graphics.Bitmap;

import com.telrania.coupleFrames.backgroundTasks.HighPassFilterTask;

public final class BeautyPresenter {

    private final View view;
    /**
     * The most recently started task; a new request or onDestroy cancels it through this
     * reference, and it is not cleared after completion.
     */
    private HighPassFilterTask mHighPassFilterTask;
    public interface View {
        void changeBeautyViewBitmap(Bitmap bitmap);

        void showPopUp(String text);

        void showProgressDialog(String message);

        void dismissProgressDialog();

    }

    public BeautyPresenter(View view) {
        this.view = view;
    }

    public final void onDestroy() {
        if (mHighPassFilterTask != null && !mHighPassFilterTask.isCancelled()) {
            mHighPassFilterTask.cancel(true);
        }
       view.dismissProgressDialog();
    }

    public final void processBlemishBitmap(float power, Bitmap bitmap) {

        view.showProgressDialog("processing");
        // Cancel the earlier task before the reference is overwritten, since afterwards nothing
        // here could reach it to cancel it.
        if (mHighPassFilterTask != null && !mHighPassFilterTask.isCancelled()) {
            mHighPassFilterTask.cancel(true);
        }

        // Both callbacks dismiss the progress dialog first, so it closes whether the filter
        // succeeds or fails.
        mHighPassFilterTask = new HighPassFilterTask(false, power, new HighPassFilterTask.Callback() {
            public void onProcessingFinished(Bitmap bitmap) {
                view.dismissProgressDialog();
                view.changeBeautyViewBitmap(bitmap);
            }

            public void onProcessingFailed() {
               view.dismissProgressDialog();
               view.showPopUp("unable to process image");
            }
        });
        mHighPassFilterTask.execute(bitmap);
    }

    public final void processWhiteningBitmap(float power, Bitmap bitmap) {
        view.showProgressDialog("processing");
        if (mHighPassFilterTask != null && !mHighPassFilterTask.isCancelled()) {
            mHighPassFilterTask.cancel(true);
        }

        mHighPassFilterTask = new HighPassFilterTask(true, power, new HighPassFilterTask.Callback() {
            public void onProcessingFinished(Bitmap bitmap) {
                view.dismissProgressDialog();
                view.changeBeautyViewBitmap(bitmap);
            }

            public void onProcessingFailed() {
                view.dismissProgressDialog();
                view.showPopUp("unable to process image");
            }
        });
        mHighPassFilterTask.execute(bitmap);
    }
}
