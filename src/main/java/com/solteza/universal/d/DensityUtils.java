package com.solteza.universal.d;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp to whole pixels with the context's display metrics, rounded to the nearest
 * pixel.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, float spValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics()));
    }
}
