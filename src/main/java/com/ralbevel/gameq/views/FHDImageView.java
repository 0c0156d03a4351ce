/*
 * Overrides measuring so the height is computed from the width spec alone, and the height spec is
 * ignored.
 */
package com.ralbevel.gameq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width in the 460:215 ratio of a Steam game's header picture.
 */
public class FHDImageView extends ImageView {

    public FHDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // This is integer math, so fractions round down; for example, a 920-pixel width gives 920
        // * 215 / 460 = 430.
        setMeasuredDimension(width, width * 215 / 460);
    }
}
