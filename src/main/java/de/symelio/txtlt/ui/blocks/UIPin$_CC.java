package de.symelio.txtlt.ui.blocks;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import de.symelio.txtlt.backend.blocks.Block;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class UIPin$_CC {
    /**
     * Static helper that returns the given pin's block through the pin's own getBlock.
     */
    public static Block $default$getBlock(final UIPin pin) {
        return pin.getBlock();
    }
}
