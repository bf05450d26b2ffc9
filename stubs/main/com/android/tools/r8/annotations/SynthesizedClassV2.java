// Stand-in for the R8 compiler's marker annotation on the classes it synthesizes, which no served
// package ships; it carries the two members that UIBlock$_CC and UIPin$_CC set.
package com.android.tools.r8.annotations;

public @interface SynthesizedClassV2 {
    int kind();

    String versionHash();
}
