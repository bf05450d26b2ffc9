/*
 * Styles a text view as a section heading for the block palette: centered bold text with 3dp
 * vertical padding on a textbox background.
 */
package de.symelio.txtlt.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import de.symelio.txtlt.R;

public class MyListLabel extends TextView {
    public MyListLabel(Context c) {
        super(c);
        setup();
    }

    public MyListLabel(Context c, AttributeSet attrs) {
        super(c, attrs);
        setup();
    }

    public MyListLabel(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        setup();
    }

    /**
     * Runs after the superclass constructor in every constructor, so these values replace any
     * padding, alignment, typeface or background given in XML attributes.
     */
    private void setup() {
        int dp3 = UIHelper.dp2px(3);
        setPadding(0, dp3, 0, dp3);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setTypeface(null, Typeface.BOLD);
        setBackgroundResource(R.drawable.textbox);
    }

}
