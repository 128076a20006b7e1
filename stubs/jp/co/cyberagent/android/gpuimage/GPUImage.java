// A stand-in for GPUImage (jp.co.cyberagent.android:gpuimage 2.1.0), the members the app calls
// only. The served class draws through OpenGL ES (a GLSurfaceView preview, an EGL pixel buffer),
// which does not run under Robolectric. This one keeps the picture and the filter and draws
// nothing: getBitmapWithFilterApplied gives a copy of the picture. The filters themselves
// (jp.co.cyberagent.android.gpuimage.filter) are the served artifact's.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }

    private GPUImageFilter filter;
    private Bitmap currentBitmap;

    public GPUImage(Context context) {
        filter = new GPUImageFilter();
    }

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
