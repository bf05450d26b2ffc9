/*
 * Builds the block palette: four labelled groups of template blocks, added in a fixed order during
 * construction. Tapping a block tells every registered listener which block was tapped; the
 * listener receives the palette instance itself.
 */
package de.symelio.txtlt.ui.blocks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import de.symelio.txtlt.R;
import de.symelio.txtlt.ui.MyListLabel;
import de.symelio.txtlt.ui.UIHelper;

import java.util.ArrayList;

public class BlockList extends LinearLayout {
	final ArrayList<BlockListListener> listeners = new ArrayList<BlockListListener>();

	final ArrayList<UIBlock> elements = new ArrayList<UIBlock>();

	public BlockList(Context c) {
		super(c);
		setup(c);
	}

	public BlockList(Context c, AttributeSet attrs) {
		super(c, attrs);
		setup(c);
	}

	public BlockList(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		setup(c);
	}

	public void addListener(BlockListListener lis) {
		listeners.add(lis);
	}

	/**
	 * Sets 4dp side and 3dp top margins; addbottom adds 10dp below the last block of a group so
	 * the next label stands apart.
	 */
	private void register(final UIBlockBase elem, boolean addbottom) {
		int dp4 = UIHelper.dp2px(4);
		int dp3 = UIHelper.dp2px(3);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp4, dp3, dp4, UIHelper.dp2px(3 + (addbottom ? 10 : 0)));
		lp.gravity = Gravity.CENTER;
		elem.setLayoutParams(lp);

		addView(elem);
		elements.add(elem);
		// Listeners are notified in the order they were added; with none registered, a tap does
		// nothing.
		elem.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				for (BlockListListener lis : listeners) {
					lis.onAddElement(elem);
				}
			}
		});
	}

	private void label(int res) {
		MyListLabel lab = new MyListLabel(getContext());
		lab.setText(res);
		int dp4 = UIHelper.dp2px(4);
		// Labels span the full width while blocks wrap their content and are centered.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, dp4);
		lab.setLayoutParams(lp);
		addView(lab);
	}

	/**
	 * Each group is a label followed by its blocks, and only the last block of a group passes
	 * true.
	 */
	private void setup(Context c) {
		label(R.string.blk_grp_start_stop);
		register(new UIBlockStart(c), false);
		register(new UIBlockStop(c), true);

		label(R.string.blk_grp_branch);
		register(new UIBlockBranchButton(c), false);
		register(new UIBlockBranchLightBarrier(c), true);

		label(R.string.blk_grp_wait);
		register(new UIBlockWait(c), false);
		register(new UIBlockAwaitButton(c), false);
		register(new UIBlockAwaitLightBarrier(c), true);

		label(R.string.blk_grp_output);
		register(new UIBlockOutMotor(c), false);
		register(new UIBlockOutLamp(c), false);
		register(new UIBlockText(c), true);
	}
}
