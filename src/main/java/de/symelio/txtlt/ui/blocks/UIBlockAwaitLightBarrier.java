/*
 * Block that waits for a light barrier to reach a required state, wrapping a
 * BlockAwaitLightBarrier as its control element. Execution is delegated to that element; drawing
 * swaps the transistor icon for NORMAL or INTERRUPTED, then writes the input pin number and the
 * state's name on top.
 */
package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.graphics.Canvas;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.BlockAwaitLightBarrier;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.backend.blocks.LightBarrierState;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.frames.FrameInOut;

public class UIBlockAwaitLightBarrier extends UIBlockBase {

	public UIBlockAwaitLightBarrier(Context c) {
		super(c);
	}

	/**
	 * The default icon matches NORMAL, scaled to 90% inside an input/output frame padded 36dp left
	 * and 12dp right.
	 */
	protected final void update() {
		setIcon(R.drawable.lvl0_transistor1);

		icon.setScaleX(0.9f);
		icon.setScaleY(0.9f);

		iconWrapper.setBackground(new FrameInOut());
		iconWrapper.setPadding(UIHelper.dp2px(36), UIHelper.dp2px(0), UIHelper.dp2px(12), UIHelper.dp2px(0));
	}

	@Override
	protected final void init() {
		setControlElement(new BlockAwaitLightBarrier(getContext()));
	}

	@Override
	public final UIBlockAwaitLightBarrier create() {
		return new UIBlockAwaitLightBarrier(getContext());
	}

	@Override
	public final void executeMe(BlockContext con, BlockExecCallback callback) {
		ctrl.execute(con, callback);
	}

	@Override
	public void draw(Canvas canvas) {
		BlockAwaitLightBarrier block = (BlockAwaitLightBarrier) ctrl;
		LightBarrierState state = block.getRequiredState();
		// Chosen before super.draw so the icon drawn this frame matches the required state; other
		// states leave the previous icon in place.
		switch (state) {
		case NORMAL:
			setIcon(R.drawable.lvl0_transistor1);
			break;
		case INTERRUPTED:
			setIcon(R.drawable.lvl0_transistor0);
			break;
		default:
			break;
		}

		super.draw(canvas);

		// The input pin label starts one text height plus 5dp in from the left, three quarters of
		// the text size down.
		float text_x = getPaintText2().getTextSize() + UIHelper.dp2px(5);
		float text_y = getPaintText2().getTextSize() * 0.75f;
		drawTextLC(this, canvas, getPaintText2(), text_x, text_y, "" + block.getInputPin());

		// The state label uses the small paint, half its text size in from the left and near the
		// bottom.
		float state_x = getPaintTextSmall().getTextSize() / 2;
		float state_y = getHeightA() - getPaintTextSmall().getTextSize() * 0.75f;
		drawTextLC(this, canvas, getPaintTextSmall(), state_x, state_y, "" + state);
	}

	@Override
	public final int getName() {
		return R.string.blk_await_light_barrier;
	}
}
