package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.graphics.Canvas;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.BlockBranchButton;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.frames.FrameBranch;

/**
 * Branch block backed by BlockBranchButton. It draws the input pin at left-middle, label "0" at
 * right-middle and label "1" at bottom-center.
 */
public class UIBlockBranchButton extends UIBlockBase {

    protected final void update() {
        setIcon(R.drawable.lvl0_schalter);
        icon.setScaleX(0.85f);
        icon.setScaleY(0.85f);
        iconWrapper.setBackground(new FrameBranch());
        iconWrapper.setPadding(UIHelper.dp2px(24), UIHelper.dp2px(8), UIHelper.dp2px(24), UIHelper.dp2px(8));
    }

    protected final void init() {
        setControlElement(new BlockBranchButton(getContext()));
    }

    public UIBlockBranchButton(Context context) {
        super(context);
    }

    @Override
    public final UIBlockBranchButton create() {
        return new UIBlockBranchButton(getContext());
    }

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
        // Integer division happens before the float conversion, so odd sizes round down.
        float midY = getHeightA() / 2;


        // zeichnet den Input
        float bigX = getPaintText2().getTextSize();
        // The input pin number sits one large text size in from the left content edge.
        drawTextCC(this, _c, getPaintText2(), bigX, midY, "" + ((BlockBranchButton) ctrl).getInputPin());

        // zeichnet den Output 1
        float stRX = getWidthA() - getPaintText().getTextSize();
        drawTextCC(this, _c, getPaintText(), stRX, midY, "0");

        // zeichnet den Output 2
        float stBY = getHeightA() - getPaintText().getTextSize();
        // Both output labels sit one small text size in from their edge.
        drawTextCC(this, _c, getPaintText(), midX, stBY, "1");
    }


    /**
     * Methode zur Auswahl in der Tool-Leiste
     *
     * @return ID des Strings
     */
    @Override
    public final int getName() {
        return R.string.blk_branch_button;
    }
}
