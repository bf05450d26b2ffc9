/*
 * Callback for a tap on a palette block, receiving that block.
 */
package de.symelio.txtlt.ui.blocks;

public interface BlockListListener {
	public void onAddElement(UIBlock elem);
}
