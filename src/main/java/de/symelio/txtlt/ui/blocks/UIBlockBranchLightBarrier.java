package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.graphics.Canvas;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.BlockBranchLightBarrier;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.frames.FrameBranch;

/**
 * Branch block backed by BlockBranchLightBarrier. Its layout and labels match the button branch;
 * only the icon, control element and name differ.
 */
public class UIBlockBranchLightBarrier extends UIBlockBase {

    @Override
    protected final void update() {
        setIcon(R.drawable.fototransistor_flow);
        icon.setScaleX(0.85f);
        icon.setScaleY(0.85f);
        iconWrapper.setBackground(new FrameBranch());
        // Wide side padding of 24 dp makes room for the input label on the left and output "0" on
        // the right.
        iconWrapper.setPadding(UIHelper.dp2px(24), UIHelper.dp2px(8), UIHelper.dp2px(24), UIHelper.dp2px(8));
    }

    @Override
    protected final void init() {
        setControlElement(new BlockBranchLightBarrier(getContext()));
    }

    public UIBlockBranchLightBarrier(Context context) {
        super(context);
    }

    @Override
    public final UIBlockBranchLightBarrier create() {
        return new UIBlockBranchLightBarrier(getContext());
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
     * diese Methode sorgt dafür das der Block Informationen zur Anzeige erhält
     *
     * @param _c Surface auf dem gezeichnet wird
     */
    @Override
    public void draw(Canvas _c) {
        super.draw(_c);

        // Definition der Mittelpunkte für einen Block
        float midX = getWidthA() / 2;
        // Midpoints are relative to the content area; drawTextCC adds the padding back.
        float midY = getHeightA() / 2;

        // zeichnet den Input
        float bigX = getPaintText2().getTextSize();
        // Shows the backend's input pin as text.
        drawTextCC(this, _c, getPaintText2(), bigX, midY, "" + ((BlockBranchLightBarrier) ctrl).getInputPin());

        // zeichnet den Output 1
        float stRX = getWidthA() - getPaintText().getTextSize();
        drawTextCC(this, _c, getPaintText(), stRX, midY, "0");

        // zeichnet den Output 2
        float stBY = getHeightA() - getPaintText().getTextSize();
        // Label "1" is drawn bottom-center, one small text size above the bottom content edge.
        drawTextCC(this, _c, getPaintText(), midX, stBY, "1");
    }


    /**
     * Methode zur Auswahl in der Tool-Leiste
     *
     * @return ID des Strings
     */
    @Override
    public final int getName() {
        return R.string.blk_branch_light_barrier;
    }
}
