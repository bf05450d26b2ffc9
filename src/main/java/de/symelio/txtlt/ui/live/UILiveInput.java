/*
 * One live-panel row for a single input pin: it inflates its layout, labels it with the pin's name
 * and shows two images. setValue decodes the raw input value through ValueHelper into a button
 * state and a light-barrier state and swaps the matching image for each.
 */
package de.symelio.txtlt.ui.live;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.InputPins;
import de.symelio.txtlt.backend.blocks.ValueHelper;

public class UILiveInput extends FrameLayout
{
    private final InputPins pin;
    private TextView txtPin;
    private ImageView imgBtn;
    private ImageView imgLB;

    public UILiveInput(Context context, InputPins pPin)
    {
        super(context);
        pin = pPin;
        build();
    }

    private final void build()
    {
        // Inflating into this attaches the layout's views as children, which is why the lookups
        // below find them.
        inflate(getContext(), R.layout.live_input, this);
        txtPin = findViewById(R.id.txt_pin_name);
        txtPin.setText(pin.getStringRes());
        imgBtn = findViewById(R.id.img_btn);
        imgLB = findViewById(R.id.img_lb);
    }

    public void setValue(int val)
    {
        // Only the listed cases change an image; any state not handled here leaves the previous
        // image in place.
        switch (ValueHelper.getButton(val))
        {
            case PRESSED:
                imgBtn.setImageDrawable(getResources().getDrawable(R.drawable.lvl0_schalter1, null));
                break;
            case RELEASED:
                imgBtn.setImageDrawable(getResources().getDrawable(R.drawable.lvl0_schalter0, null));
                break;
        }

        switch (ValueHelper.getLightBarrier(val))
        {
            case NORMAL:
                imgLB.setImageDrawable(getResources().getDrawable(R.drawable.lvl0_transistor1, null));
                break;
            case INTERRUPTED:
                imgLB.setImageDrawable(getResources().getDrawable(R.drawable.lvl0_transistor0, null));
                break;
        }

    }

}
