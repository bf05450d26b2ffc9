/*
 * Block that waits for a button, wrapping a BlockAwaitButton as its control element. Execution is
 * handed to that element, and drawing shows an icon for the required button state, the input pin
 * number and the state's name.
 */
package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.graphics.Canvas;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.BlockAwaitButton;
import de.symelio.txtlt.backend.blocks.BlockContext;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.backend.blocks.ButtonState;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.frames.FrameInOut;

public class UIBlockAwaitButton extends UIBlockBase {

	public UIBlockAwaitButton(Context c) {
		super(c);
	}

	/**
	 * Sets the default switch icon at 80% scale inside an input/output frame, with 36dp padding on
	 * the left and 12dp on the right.
	 */
	protected final void update() {
		setIcon(R.drawable.lvl0_schalter);

		icon.setScaleX(0.8f);
		icon.setScaleY(0.8f);

		iconWrapper.setBackground(new FrameInOut());
		iconWrapper.setPadding(UIHelper.dp2px(36), UIHelper.dp2px(0), UIHelper.dp2px(12), UIHelper.dp2px(0));
	}

	@Override
	protected final void init() {
		setControlElement(new BlockAwaitButton(getContext()));
	}

	@Override
	public final UIBlockAwaitButton create() {
		return new UIBlockAwaitButton(getContext());
	}

	@Override
	public final void executeMe(BlockContext con, BlockExecCallback callback) {
		ctrl.execute(con, callback);
	}

	@Override
	public void draw(Canvas canvas) {
		BlockAwaitButton block = (BlockAwaitButton) ctrl;
		ButtonState state = block.getRequiredState();
		// The icon is picked before super.draw so this frame already shows it; any other state
		// keeps whichever icon was set last.
		switch (state) {
		case PRESSED:
			setIcon(R.drawable.lvl0_schalter1);
			break;
		case RELEASED:
			setIcon(R.drawable.lvl0_schalter0);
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
		return R.string.blk_await_button;
	}
}
