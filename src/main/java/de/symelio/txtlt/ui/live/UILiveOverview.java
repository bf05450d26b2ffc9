/*
 * Plain-text readout of every input, both outputs, the battery level and the firmware string, fed
 * by its own BTCom registration. build inflates the layout, collects the text views and fills them
 * with starting values by calling its own callbacks. Each callback posts its text change, so the
 * change is applied on the UI thread.
 */
package de.symelio.txtlt.ui.live;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.bt.BTCom;
import de.symelio.txtlt.backend.bt.BTComListener;

public class UILiveOverview extends FrameLayout implements BTComListener
{
    private TextView[] txti = new TextView[4];
    private TextView[] txto = new TextView[2];
    private TextView txtBat;
    private TextView txtFirmware;

    public UILiveOverview(Context context)
    {
        super(context);
        build();
    }

    private final void build()
    {
        inflate(getContext(), R.layout.live_values, this);

        txti[0] = findViewById(R.id.txt_live_all_i1);
        txti[1] = findViewById(R.id.txt_live_all_i2);
        txti[2] = findViewById(R.id.txt_live_all_i3);
        txti[3] = findViewById(R.id.txt_live_all_i4);
        txto[0] = findViewById(R.id.txt_live_all_o1);
        txto[1] = findViewById(R.id.txt_live_all_o2);
        txtBat = findViewById(R.id.txt_live_all_bat);
        txtFirmware = findViewById(R.id.txt_live_all_firmware);

        // These go through post like live updates, so the texts are set when the view's queued
        // runnables run, not at once.
        onInputValueChanged(0, 65535);
        onInputValueChanged(1, 65535);
        onInputValueChanged(2, 65535);
        onInputValueChanged(3, 65535);
        onOutputValueChanged(0, 0);
        onOutputValueChanged(1, 0);
        onBatteryLevelChaned(0);
        onHardwareInfo("");
    }

    public final void setCom(BTCom com)
    {
        // Registers the overview directly with com, so its updates do not pass through UILive.
        com.addListener(this);
    }

    @Override public void onInputValueChanged(final int idx, final int val)
    {
        post(new Runnable()
        {
            @Override public final void run()
            {
                // idx is zero-based, so index 0 reads " I1: " followed by the raw value, e.g. "
                // I1: 512".
                txti[idx].setText(" I" + (idx + 1) + ": " + val);
            }
        });
    }

    @Override public final void onInputModeChanged(int idx, BTCom.InputMode newMode) {}

    @Override public final void onOutputValueChanged(final int idx, final int val128)
    {
        post(new Runnable()
        {
            @Override public final void run()
            {
                // Shows the raw val128 without the conversion UILive applies for its slider rows;
                // only indexes 0 and 1 exist.
                txto[idx].setText(" O" + (idx + 1) + ": " + val128);
            }
        });
    }

    @Override public final void onOutputOverload(boolean isOverload) {}

    @Override public final void onBatteryLevelChaned(final int val)
    {
        post(new Runnable()
        {
            @Override public final void run()
            {
                txtBat.setText("Bat: " + val + "%");
            }
        });
    }

    @Override public void onConnected() {}

    @Override public void onDisconnected() {}

    @Override public void onHardwareInfo(final String version)
    {
        post(new Runnable()
        {
            @Override public final void run()
            {
                txtFirmware.setText(" FW: " + version);
            }
        });
    }


}
