/*
 * Direction of a pin: input or output.
 */
package de.symelio.txtlt.backend.meta;

public enum PinType {
	INPUT, OUTPUT
}
