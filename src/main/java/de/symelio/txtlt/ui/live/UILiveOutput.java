/*
 * Slider row for one output pin that shows the device's value and also lets the user request a new
 * one. setValue moves the slider and picks the lamp and motor images by the value's sign. While
 * the user drags, slider updates are suppressed; on release the listener receives the pin and the
 * slider's final value.
 */
package de.symelio.txtlt.ui.live;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.OutputPins;
import de.symelio.txtlt.ui.MySeekBar;

public class UILiveOutput extends FrameLayout
{
    private Listener listener;
    private final OutputPins pin;
    private MySeekBar bar;
    private ImageView imgLamp;
    private ImageView imgMotor;
    private boolean ignoreUpdates = false;

    public UILiveOutput(Context context, OutputPins pPin, Listener pListener)
    {
        super(context);
        pin = pPin;
        listener = pListener;
        build();
    }

    private final void build()
    {
        inflate(getContext(), R.layout.live_output, this);

        imgLamp = findViewById(R.id.img_lamp);
        imgMotor = findViewById(R.id.img_motor);

        bar = findViewById(R.id.bar_output);
        bar.setMin(-8);
        bar.setMax(8);
        bar.setValue(0);

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Intermediate positions are not sent; only the value at release reaches the listener,
            // in onStopTrackingTouch.
            @Override public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override public final void onStartTrackingTouch(SeekBar seekBar)
            {
                // Keeps incoming device values from moving the slider under the user's finger
                // during the drag.
                ignoreUpdates = true;
            }

            @Override public final void onStopTrackingTouch(SeekBar seekBar)
            {
                ignoreUpdates = false;
                listener.onOutputRequest(pin, bar.getValue());
            }
        });
    }

    public void setValue(int value)
    {
        if (!ignoreUpdates)
        {
            bar.setValue(value);
        }
        // The images follow the value even while the slider is held. A negative value shows
        // lamp_flow_on with motorl; a positive value shows motorr and zero shows motors, both with
        // the lamp off.
        if (value < 0)
        {
            imgLamp.setImageDrawable(getResources().getDrawable(R.drawable.lamp_flow_on, null));
            imgMotor.setImageDrawable(getResources().getDrawable(R.drawable.lvl0_motorl, null));
        } else if (value > 0)
        {
            imgLamp.setImageDrawable(getResources().getDrawable(R.drawable.lamp_flow_off, null));
            imgMotor.setImageDrawable(getResources().getDrawable(R.drawable.lvl0_motorr, null));
        } else if (value == 0)
        {
            imgLamp.setImageDrawable(getResources().getDrawable(R.drawable.lamp_flow_off, null));
            imgMotor.setImageDrawable(getResources().getDrawable(R.drawable.lvl0_motors, null));
        }
    }

    public interface Listener
    {
        public void onOutputRequest(OutputPins pin, int value);
    }
}
