package de.symelio.txtlt.ui.blocks;

import de.symelio.txtlt.backend.blocks.Block;

/**
 * getName returns a string resource id, not text.
 */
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
}
