/*
 * Visual wait block. It shows an hourglass icon at 75% scale in an action frame, with a wide left
 * padding. It draws the backend BlockWait's sleep time as text over the frame. Execution is
 * forwarded unchanged to that backend block, which handles the waiting itself.
 */
package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.graphics.Canvas;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.backend.blocks.BlockWait;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.frames.FrameAction;

public class UIBlockWait extends UIBlockBase {
    public UIBlockWait(Context context) {
        super(context);
    }

    @Override
    protected final void update() {
        setIcon(R.drawable.sanduhr_data);
        icon.setScaleX(0.75f);
        icon.setScaleY(0.75f);
        iconWrapper.setBackground(new FrameAction());
        iconWrapper.setPadding(UIHelper.dp2px(44), UIHelper.dp2px( 0), UIHelper.dp2px( 4), UIHelper.dp2px( 0));
    }

    @Override
    protected final void init() {
        setControlElement(new BlockWait(getContext()));
    }

    @Override
    public final UIBlockWait create() {
        return new UIBlockWait(getContext());
    }

    @Override
    public final void executeMe(BlockContext context, BlockExecCallback callback) {
        ctrl.execute(context, callback);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        final float textSize = getPaintText2().getTextSize();
        final float y = getHeightA() / 2;
        // The x position equals the text size, so the label starts one text-size in from the left
        // edge and is vertically centred. A sleep time of 2 is drawn as "2 s". The cast requires
        // ctrl to be the BlockWait set in init.
        drawTextLC(this, canvas, getPaintText2(), textSize, y, ((BlockWait) ctrl).getSleepTime() + " s");
    }

    @Override
    public final int getName() {
        return R.string.blk_wait;
    }
}
