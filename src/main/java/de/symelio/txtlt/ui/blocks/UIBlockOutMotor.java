package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.graphics.Canvas;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.backend.blocks.BlockOutMotor;
import de.symelio.txtlt.backend.blocks.OutputPins;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.frames.FrameInOut;

/**
 * Motor output block whose icon follows the sign of the speed.
 */
public class UIBlockOutMotor extends UIBlockBase {
    protected final void update() {
        setIcon(R.drawable.lvl0_motor);
        icon.setScaleX(0.85f);
        icon.setScaleY(0.85f);
        iconWrapper.setBackground(new FrameInOut());
        iconWrapper.setPadding(UIHelper.dp2px(36), UIHelper.dp2px(0), UIHelper.dp2px(12), UIHelper.dp2px(0));
    }

    protected final void init() {
        setControlElement(new BlockOutMotor(getContext()));
    }

    public UIBlockOutMotor(Context context) {
        super(context);
    }

    @Override
    public final UIBlockOutMotor create() {
        return new UIBlockOutMotor(getContext());
    }

    /**
     * Methode zum Ausführen des Blocks innerhalb einer Programmablaufkette
     *
     * @param _bc erhält den Block-Kontext
     * @param c   Callbackfunktion um an das nächste Glied zu geben
     */
    @Override
    public final void executeMe(BlockContext _bc, BlockExecCallback c) {
        // Ausführung des "Motors" / eigentliche Funktion des Elements
        ctrl.execute(_bc, c);
    }

    /**
     * diese Methode sorgt dafür das der Motor-Block Informationen zur Anzeige erhält
     *
     * @param _c Surface auf dem gezeichnet wird
     */
    @Override
    public void draw(Canvas _c) {
        int spd = ((BlockOutMotor) ctrl).getValue8();
        OutputPins curPx = ((BlockOutMotor) ctrl).getOutputPin();

        // Zero, positive and negative speeds each get their own icon. The choice happens before
        // super.draw() so this frame uses it.
        if (spd == 0) {
            setIcon(R.drawable.lvl0_motors);
        } else if (spd > 0) {
            setIcon(R.drawable.lvl0_motorr);
        } else if (spd < 0) {
            setIcon(R.drawable.lvl0_motorl);
        }

        super.draw(_c);

        // Portnummer zeichnen
        float smallX = getPaintText2().getTextSize() + UIHelper.dp2px(5);
        float smallY = getPaintText2().getTextSize() * 0.75f;
        drawTextLC(this, _c, getPaintText2(), smallX, smallY, "" + curPx);

        // Anzeigewert zeichnen
        float spdX = getPaintText().getTextSize();
        float spdY = getHeightA() - getPaintText().getTextSize();
        // The speed is printed with its sign, e.g. -4 as "V=-4".
        drawTextLC(this, _c, getPaintText(), spdX, spdY, "V=" + spd);

    }

    /**
     * Methode zur Auswahl in der Tool-Leiste
     *
     * @return ID des Strings
     */
    @Override
    public final int getName() {
        return R.string.blk_out_motor;
    }
}
