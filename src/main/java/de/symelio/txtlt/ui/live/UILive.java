/*
 * Live control panel that is visible only while the Bluetooth link is up. After inflation it
 * builds rows for outputs O1 and O2, four input rows and a value overview in the scroll container,
 * and it listens to the joystick. Device callbacks are posted to update the rows. Slider releases
 * and joystick moves become setOutput calls, run as jobs on the main activity's executor only when
 * connected.
 */
package de.symelio.txtlt.ui.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.symelio.txtlt.MainActivity;
import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.InputPins;
import de.symelio.txtlt.backend.blocks.OutputPins;
import de.symelio.txtlt.backend.blocks.ValueHelper;
import de.symelio.txtlt.backend.bt.BTCom;
import de.symelio.txtlt.backend.bt.BTComListener;
import de.symelio.txtlt.ui.MyListLabel;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.joystick.Joystick;
import de.symelio.txtlt.ui.joystick.JoystickListener;

public class UILive extends RelativeLayout implements BTComListener, UILiveOutput.Listener, JoystickListener
{
    private LinearLayout scroll;
    private UILiveOverview overview;
    private Joystick joystick;

    private UILiveInput[] inp = new UILiveInput[4];
    private UILiveOutput[] out = new UILiveOutput[4];
    private BTCom com;

    public UILive(Context context)
    {
        super(context);
    }

    public UILive(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UILive(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public final void setCom(BTCom pCom)
    {
        // setCom must come after inflation, because overview is only created in build; the
        // overview then registers as a listener of its own.
        com = pCom;
        com.addListener(this);
        overview.setCom(com);
    }

    private final void label(int pTitleId)
    {
        MyListLabel l = new MyListLabel(getContext());
        l.setText(pTitleId);
        int m = UIHelper.dp2px(4);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, 0, 0, m);
        l.setLayoutParams(llp);
        scroll.addView(l);
    }

    @Override protected void onFinishInflate()
    {
        build();
    }

    private final void build()
    {
        scroll = findViewById(R.id.liveScrollContent);
        joystick = findViewById(R.id.joystick);

        // Hides the panel until onConnected; like the callbacks, it goes through post.
        onDisconnected();

        label(R.string.live_grp_o1);
        out[0] = new UILiveOutput(getContext(), OutputPins.O1, this);
        scroll.addView(out[0]);

        label(R.string.live_grp_o2);
        out[1] = new UILiveOutput(getContext(), OutputPins.O2, this);
        scroll.addView(out[1]);

        label(R.string.live_grp_inp);
        inp[0] = new UILiveInput(getContext(), InputPins.I1);
        inp[1] = new UILiveInput(getContext(), InputPins.I2);
        inp[2] = new UILiveInput(getContext(), InputPins.I3);
        inp[3] = new UILiveInput(getContext(), InputPins.I4);
        scroll.addView(inp[0]);
        scroll.addView(inp[1]);
        scroll.addView(inp[2]);
        scroll.addView(inp[3]);

        label(R.string.live_grp_all);
        overview = new UILiveOverview(getContext());
        scroll.addView(overview);

        joystick.setListener(this);
    }

    @Override public final void onInputValueChanged(final int idx, final int val)
    {
        // Posting moves the view update onto the UI thread, whatever thread the callback runs on.
        post(new Runnable()
        {
            @Override public final void run()
            {
                inp[idx].setValue(val);
            }
        });
    }

    @Override public final void onOutputValueChanged(final int idx, final int val128)
    {
        post(new Runnable()
        {
            @Override public final void run()
            {
                // Only out[0] and out[1] are created in build, so idx must be 0 or 1 here.
                out[idx].setValue(ValueHelper.v128to8(val128));
            }
        });
    }

    @Override public final void onOutputRequest(final OutputPins pin, int value)
    {
        // Requests made while no link is up are dropped, not queued for later.
        if (com != null && com.isConnected())
        {
            final int val128 = ValueHelper.v8to128(value);
            MainActivity.get().getExec().addJob(new Runnable()
            {
                @Override public final void run()
                {
                    com.setOutput(pin.ordinal(), val128);
                }
            });
        }
    }

    @Override public final void onConnected()
    {
        post(new Runnable()
        {
            @Override public final void run()
            {
                setVisibility(VISIBLE);
            }
        });
    }

    @Override public final void onDisconnected()
    {
        post(new Runnable()
        {
            @Override public final void run()
            {
                setVisibility(GONE);
            }
        });
    }

    @Override public final void onBatteryLevelChaned(int val) {}

    @Override public final void onHardwareInfo(String version) {}

    @Override public final void onInputModeChanged(int idx, BTCom.InputMode newMode) {}

    @Override public final void onOutputOverload(boolean isOverload) {}

    @Override public void onJoystickPressed(Joystick pSource, float x, float y) {}

    @Override public void onJoystickMoved(Joystick pSource, float x, float y)
    {
        // Joystick already negated y so that up is positive; negating it again restores the screen
        // direction, so pushing up gives pY = -1.
        drive(x, -y);
    }

    @Override public void onJoystickReleased(Joystick pSource)
    {
        // Both outputs go to 0. Joystick's recentering may already have sent a (0, 0) move, so the
        // stop can be sent twice.
        drive(.0f, .0f);
    }

    private final void drive(final float pX, final float pY)
    {
        if (com != null && com.isConnected())
        {
            MainActivity.get().getExec().addJob(new Runnable()
            {
                @Override public final void run()
                {
                    // Differential mix: full right (pX 1, pY 0) gives left -1 and right 1.
                    // Up-right at (0.71, -0.71) gives left -1.41, clamped to -1, and right 0.
                    float left = pY - pX;
                    float right = pY + pX;
                    float max = 1.0f;

                    if (left > max)
                    {
                        left = max;
                    } else if (left < -max)
                    {
                        left = -max;
                    }

                    if (right > max)
                    {
                        right = max;
                    } else if (right < -max)
                    {
                        right = -max;
                    }

                    // Right goes to O1 and left to O2. The cast truncates toward zero, so 0.5 ×
                    // 127 = 63.5 becomes 63 and the range is -127 to 127.
                    com.setOutput(OutputPins.O1.ordinal(), (int) (right * 127.0f));
                    com.setOutput(OutputPins.O2.ordinal(), (int) (left * 127.0f));
                }
            });
        }
    }
}
