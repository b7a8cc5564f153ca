package ir.telrolio.sanjesh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.telrolio.sanjesh.helper.FontHelper;

/**
 * TextView for Persian text, shown in the BYekan font.
 */
public class PersianTextView extends TextView {

    public PersianTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every instance gets the font. Only the layout-inflation constructor exists, so building
        // one in code needs an AttributeSet.
        setTypeface(FontHelper.get(context, "BYekan.ttf"));
    }
}
