/*
 * Stores the pin and parameter arrays that concrete blocks fill in their constructors, and answers
 * the shared Block queries from them; both arrays start empty, so a block without parameters
 * reports none.
 */
package de.symelio.txtlt.backend.blocks;

import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.backend.meta.PinType;

public abstract class BlockBase implements Block, Cloneable {

    /**
     * The pins of this block
     */
    protected Pin[] pins = new Pin[0];
    /**
     * The parameter of this block
     */
    protected Parameter[] parameters = new Parameter[0];

    @Override
    public final boolean hasConnectedOutputs() {
        for (Pin p : getPins()) {
            if (p.getType() == PinType.OUTPUT && p.isConnected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Pin[] getPins() {
        return pins;
    }


    @Override
    public final Parameter[] getParameters() {
        return parameters;
    }

    @Override
    public Block clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares this block's pin and parameter
        // arrays.
        return (Block) super.clone();
    }
}
