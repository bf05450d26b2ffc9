/*
 * Start block of a flow: init installs a BlockStart control element, and update sets a green
 * figure icon in a start/stop frame. Execution forwards unchanged to the control, and the base
 * class reports completion with this UI block in place of the control.
 */
package de.symelio.txtlt.ui.blocks;

import android.content.Context;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.backend.blocks.BlockStart;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.frames.FrameStartStop;

public class UIBlockStart extends UIBlockBase {
    protected final void update() {
        setIcon(R.drawable.maennchen_gruen);
        icon.setScaleX(0.75f);
        icon.setScaleY(0.75f);
        iconWrapper.setBackground(new FrameStartStop());
        iconWrapper.setPadding(UIHelper.dp2px(8), UIHelper.dp2px(0), UIHelper.dp2px(8), UIHelper.dp2px(0));
    }

    protected final void init() {
        // Must be set before createPins, which builds the pin views from this control's pins.
        setControlElement(new BlockStart(getContext()));
    }

    public UIBlockStart(Context context) {
        super(context);
    }

    /**
     * Builds a new block on the same context; its pins exist only once createPins has been called.
     */
    @Override
    public final UIBlockStart create() {
        return new UIBlockStart(getContext());
    }

    @Override
    public final void executeMe(BlockContext _bc, BlockExecCallback c) {
        // Ausführung des "Motors" / eigentliche Funktion des Elements
        ctrl.execute(_bc, c);
    }

    /**
     * Methode zur Auswahl in der Tool-Leiste
     *
     * @return ID des Strings
     */
    @Override
    public final int getName() {
        return R.string.blk_start;
    }
}
