/*
 * Three compile-time constant switches, all set to false.
 */
package de.symelio.txtlt;

/**
 * Collection of debug flags.
 */
public final class Debug {

    public final static boolean LOG = false;
    public final static boolean UI = false;
    public final static boolean BT = false;

}
