/*
 * Reports a finished UI block and the UI pin to continue from.
 */
package de.symelio.txtlt.ui.blocks;

import de.symelio.txtlt.backend.blocks.BlockExecCallback;

public interface UIBlockExecCallback extends BlockExecCallback {
    public void onBlockDone(UIBlock c, UIPin next);
}
