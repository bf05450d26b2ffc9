/*
 * Holds one shared BlockContext, created when the class loads and reachable only through get(),
 * since the constructor is private.
 */
package de.symelio.txtlt.ui.main;

import de.symelio.txtlt.backend.blocks.BlockContext;

public class ExecutionContext extends BlockContext {

    private static final ExecutionContext INSTANCE = new ExecutionContext();

    private ExecutionContext() {
    }

    public static final ExecutionContext get() {
        return INSTANCE;
    }

}
