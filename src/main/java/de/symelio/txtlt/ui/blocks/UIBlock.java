/*
 * Contract for a block shown on the workbench and in the palette, adding position, pins, expansion
 * state and a display name resource on top of Block.
 */
package de.symelio.txtlt.ui.blocks;

import de.symelio.txtlt.backend.blocks.Block;
import de.symelio.txtlt.backend.meta.Pin;

public interface UIBlock extends Block {
	public void setPosition(float x, float y);

	public void setListener(UIBlockListener lis);

	public UIPin[] getPins();

	public void createPins();

	public UIBlock create();

	public void toggleExpand();

	public void expand();

	public void unexpand();

	public boolean isExpanded();

	public int getName();

	public void disconnect();

	/**
	 * Returns the UIPin array typed as Pin[] through array covariance.
	 */
	public static Pin[] pinsOf(UIBlock block) {
		return block.getPins();
	}
}
