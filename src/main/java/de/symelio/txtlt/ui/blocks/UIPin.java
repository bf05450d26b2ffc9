/*
 * Contract for an on-screen pin. It adds the owning UI block, view position, radius and selection
 * to a backend Pin, and narrows connected pins to UI pins.
 */
package de.symelio.txtlt.ui.blocks;

import de.symelio.txtlt.backend.blocks.Block;
import de.symelio.txtlt.backend.meta.Pin;

import java.util.ArrayList;

public interface UIPin extends Pin {
    UIBlock     getBlock();
    float       getTranslationX();
    float       getTranslationY();
    float       getTranslationXabs();
    float       getTranslationYabs();
    int         getRadius();
    void        setSelected(boolean sel);

    @Override ArrayList<? extends UIPin>    getConnectedTo();
    void        connectTo(UIPin pin);

    /**
     * Returns the owning UIBlock typed as a backend Block.
     */
    static Block blockOf(final UIPin pin) {
        return pin.getBlock();
    }
}
