/*
 * Recomputes the image alpha on every drawable state change, from Define's three alpha values.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belroria.eliveandroid.square.constant.Define;

/**
 * An image button that dims while pressed (about 30%) and while disabled (about 28%).
 */
public class AlphaImageView extends ImageView {

    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Disabled is tested first, so a disabled button keeps the disabled alpha even while
        // pressed.
        setImageAlpha(!isEnabled() ? Define.NOTENABLEDALPHA : isPressed() ? Define.PRESSALPHA : Define.ENABLEDALPHA);
    }
}
