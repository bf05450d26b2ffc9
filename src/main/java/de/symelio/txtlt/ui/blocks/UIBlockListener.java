/*
 * Receives taps, long presses and drags of a block and of its pins.
 */
package de.symelio.txtlt.ui.blocks;

public interface UIBlockListener {
    public void onClicked(UIBlock block);

    public void onLongClicked(UIBlock block);

    public void onPinClicked(UIBlock block, UIPin pin);

    public void onPinLongClicked(UIBlock block, UIPin pin);

    public void onMove(UIBlock block);
}
