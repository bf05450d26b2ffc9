/*
 * State passed to executing blocks; waiting blocks poll running to end early.
 */
package de.symelio.txtlt.backend.blocks;

import de.symelio.txtlt.backend.bt.BTCom;

public class BlockContext {

    public BTCom com;
    public volatile boolean running;
    public int activeBlocks;
}
