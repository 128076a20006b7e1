package com.telrania.coupleFrames;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/** The effects list's filters: each type is a tone curve read from its own .acv file in res/raw. */
public class GPUImageFilterTools {

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        filter.setFromCurveFileInputStream(context.getResources().openRawResource(type.curve));
        return filter;
    }

    public enum FilterType {
        ACV_AIMEI(R.raw.aimei),
        ACV_DANHUANG(R.raw.danhuang),
        ACV_DANLAN(R.raw.danlan),
        ACV_FUGU(R.raw.fugu),
        ACV_GAOLENG(R.raw.gaoleng),
        ACV_HUAIJIU(R.raw.huaijiu),
        ACV_JIAOPIAN(R.raw.jiaopian),
        ACV_KEAI(R.raw.keai),
        ACV_LOMO(R.raw.lomo),
        ACV_MORENJIAQIANG(R.raw.morenjiaqiang),
        ACV_NUANXIN(R.raw.nuanxin),
        ACV_QINGXIN(R.raw.qingxin),
        ACV_RIXI(R.raw.rixi),
        ACV_WENNUAN(R.raw.wennuan),
        ACV_CURVES01(R.raw.curves01),
        ACV_CURVES02(R.raw.curves02),
        ACV_CURVES03(R.raw.curves03),
        ACV_AQUA(R.raw.aqua),
        ACV_ARROW(R.raw.arrow),
        ACV_BERRY(R.raw.berry),
        ACV_GREEN(R.raw.green),
        ACV_MIXED(R.raw.mixed),
        ACV_YELLOW(R.raw.yellow),
        ACV_ZEEBRA(R.raw.zeebra);

        private final int curve;

        FilterType(int curve) {
            this.curve = curve;
        }
    }
}
