/*
 * Shows a lamp output block whose behaviour comes from a BlockOutLamp control element installed by
 * init. The base constructor calls init and then update, which styles the icon and its frame. Each
 * draw reads the control's value and port, picks the on or off lamp icon, and paints the port and
 * an intensity label over the block. Execution is handed straight to the control, and the base
 * class reports completion with this UI block in place of the control.
 */
package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.graphics.Canvas;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.backend.blocks.BlockOutLamp;
import de.symelio.txtlt.backend.blocks.OutputPins;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.frames.FrameInOut;

public class UIBlockOutLamp extends UIBlockBase {

    @Override
    protected final void update() {
        // The lit icon shows only until the first draw replaces it to match the value.
        setIcon(R.drawable.lamp_flow_on);
        icon.setScaleX(0.75f);
        icon.setScaleY(0.75f);
        iconWrapper.setBackground(new FrameInOut());
        iconWrapper.setPadding(UIHelper.dp2px(36), UIHelper.dp2px(0), UIHelper.dp2px(12), UIHelper.dp2px(0));
    }

    @Override
    protected final void init() {
        setControlElement(new BlockOutLamp(getContext()));
    }

    public UIBlockOutLamp(Context context) {
        super(context);
    }

    @Override
    public final UIBlockOutLamp create() {
        return new UIBlockOutLamp(getContext());
    }

    @Override
    public final void executeMe(BlockContext _bc, BlockExecCallback _callback) {
        // Ausführung des "Motors" / eigentliche Funktion des Elements
        ctrl.execute(_bc, _callback);
    }

    /**
     * diese Methode sorgt dafür das der Lampen-Block Informationen zur Anzeige erhält
     *
     * @param _c Surface auf dem gezeichnet wird
     */
    @Override
    public void draw(Canvas _c) {
        int intens = ((BlockOutLamp) ctrl).getValue8();
        OutputPins curPx = ((BlockOutLamp) ctrl).getOutputPin();

        // setIcon returns early for an unchanged resource, so redraws at a steady value do not
        // reload the drawable; any nonzero value, negative included, shows the lit lamp.
        if (intens == 0) {
            setIcon(R.drawable.lamp_flow_off);
        } else {
            setIcon(R.drawable.lamp_flow_on);
        }

        // Runs after the icon switch so the frame shows the current state, with the text then
        // painted over it.
        super.draw(_c);

        // Portnummer zeichnen
        float smallX = getPaintText2().getTextSize() + UIHelper.dp2px(5);
        // The port label's left edge sits one large text size plus 5dp from the left padding.
        float smallY = getPaintText2().getTextSize() * 0.75f;
        drawTextLC(this, _c, getPaintText2(), smallX, smallY, "" + curPx);

        // Anzeigewert zeichnen
        float spdX = getPaintText().getTextSize();
        float spdY = getHeightA() - getPaintText().getTextSize();
        // The intensity label sits one small text size above the bottom of the padded area, for
        // example "I=0" when the lamp is off.
        drawTextLC(this, _c, getPaintText(), spdX, spdY, "I=" + intens);
    }


    /**
     * Methode zur Auswahl in der Tool-Leiste
     *
     * @return ID des Strings
     */
    @Override
    public final int getName() {
        return R.string.blk_out_lamp;
    }
}
