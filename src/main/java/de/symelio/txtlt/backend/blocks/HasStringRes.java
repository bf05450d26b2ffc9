/*
 * Lets enums expose the string resource ID that labels them.
 */
package de.symelio.txtlt.backend.blocks;

public interface HasStringRes {
    int getStringRes();
}
