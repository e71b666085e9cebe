/*
 * A plain TextView subclass that only adds the constructor used when it is inflated from XML.
 */
package com.belroria.eliveandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for counts (fans, follows).
 */
public class NumberTextView extends TextView {

    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
