package de.symelio.txtlt.backend.blocks;

import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.Pin;

/**
 * A general block (part of a program)
 */
public interface Block {

    /**
     * Returns the pins of this block
     */
    Pin[] getPins();

    /**
     * Returns the parameter of this block
     */
    Parameter[] getParameters();

    /**
     * Executes the block.
     * Note: this method must invoke {@link BlockExecCallback#onBlockDone(Block, Pin)} when it is done.
     *
     * @param ctx      the context to execute this block with
     * @param callback the callback for signaling that this block is done
     */
    void execute(BlockContext ctx, BlockExecCallback callback);

    /**
     * Indicates if connecting a pin of this block to another pin of itself is allowed
     */
    boolean allowSelfConnect();

    /**
     * Indicates if this block has any output pin connected
     */
    boolean hasConnectedOutputs();
}
