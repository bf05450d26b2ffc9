package de.symelio.txtlt.ui.blocks;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import de.symelio.txtlt.backend.meta.Pin;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class UIBlock$_CC {
    /**
     * Forwards to the instance's getPins, so callers holding only a UIBlock receive the result
     * typed as Pin[].
     */
    public static Pin[] $default$getPins(UIBlock _this) {
        return _this.getPins();
    }
}
