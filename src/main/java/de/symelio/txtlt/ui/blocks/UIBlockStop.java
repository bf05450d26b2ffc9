/*
 * Visual stop block. It shows a red figure icon at 75% scale inside a start/stop frame and is
 * backed by a backend BlockStop. When run, it passes the context and callback unchanged to that
 * backend block.
 */
package de.symelio.txtlt.ui.blocks;

import android.content.Context;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.backend.blocks.BlockStop;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.frames.FrameStartStop;

public class UIBlockStop extends UIBlockBase {
    public UIBlockStop(Context context) {
        super(context);
    }

    @Override
    protected final void update() {
        setIcon(R.drawable.maennchen_rot);
        icon.setScaleX(0.75f);
        icon.setScaleY(0.75f);
        iconWrapper.setBackground(new FrameStartStop());
        iconWrapper.setPadding(UIHelper.dp2px(8), UIHelper.dp2px( 0), UIHelper.dp2px( 8), UIHelper.dp2px( 0));
    }

    @Override
    protected final void init() {
        setControlElement(new BlockStop(getContext()));
    }

    @Override
    public final UIBlockStop create() {
        return new UIBlockStop(getContext());
    }

    @Override
    public final void executeMe(BlockContext context, BlockExecCallback callback) {
        ctrl.execute(context, callback);
    }

    @Override
    public final int getName() {
        return R.string.blk_stop;
    }
}
