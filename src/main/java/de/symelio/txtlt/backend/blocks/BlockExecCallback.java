package de.symelio.txtlt.backend.blocks;

import de.symelio.txtlt.backend.meta.Pin;

/**
 * BlockStop passes a null exit, so implementations must accept null for exit.
 */
public interface BlockExecCallback {
    /**
     * Callback which blocks call when they're finished.
     *
     * @param block this block
     * @param exit  the active exit pin of this block
     */
    void onBlockDone(Block block, Pin exit);
}
