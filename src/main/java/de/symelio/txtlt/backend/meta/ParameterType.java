/*
 * Tags each Parameter subclass so callers can choose how to present and edit it.
 */
package de.symelio.txtlt.backend.meta;

public enum ParameterType {
	INTEGER, FLOAT, STRING,
	ENUM, RANGE
}
