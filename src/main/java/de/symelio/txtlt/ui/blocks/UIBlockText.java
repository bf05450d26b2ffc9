/*
 * Visual block for a text message. It draws its localized label centred over an in/out frame and
 * is backed by a BlockText. On execution it queues an update of the main activity's info text,
 * then hands control straight to the backend block.
 */
package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.graphics.Canvas;

import de.symelio.txtlt.MainActivity;
import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.backend.blocks.BlockText;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.frames.FrameInOut;

public class UIBlockText extends UIBlockBase {
    public UIBlockText(Context context) {
        super(context);
    }

    @Override
    protected void update() {
        iconWrapper.setBackground(new FrameInOut());
        iconWrapper.setPadding(UIHelper.dp2px(24), UIHelper.dp2px( 0), UIHelper.dp2px( 24), UIHelper.dp2px( 0));
    }

    @Override
    protected final void init() {
        setControlElement(new BlockText(getContext()));
    }

    @Override
    protected void executeMe(BlockContext context, BlockExecCallback callback) {
        // post queues the Runnable on the view's UI thread, so the info text changes later while
        // execute below already runs on the calling thread. getText is read when the Runnable
        // runs, not when it is posted. The cast relies on ctrl being the BlockText given in init.
        post(new Runnable() {
            @Override public final void run() {
                MainActivity.get().setInfoText(((BlockText) ctrl).getText());
            }
        });
        ctrl.execute(context, callback);
    }

    @Override
    public final UIBlockText create() {
        return new UIBlockText(getContext());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Appending an empty string turns the resource CharSequence into a String.
        final String t = getContext().getResources().getText(R.string.blk_text) + "";
        drawTextCC(this, canvas, getPaintText2(), getWidthA() / 2, getHeightA() / 2, t);
    }

    @Override
    public final int getName() {
        return R.string.blk_text;
    }
}
