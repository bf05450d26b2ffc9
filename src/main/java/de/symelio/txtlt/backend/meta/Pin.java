/*
 * Contract for a block's connection point: its owner, number, name and direction, plus the set of
 * pins linked to it.
 */
package de.symelio.txtlt.backend.meta;

import de.symelio.txtlt.backend.blocks.Block;

import java.util.ArrayList;

public interface Pin {
	Block getBlock();
	int getNr();
	String getName();
	PinType getType();
	boolean isConnected();
	ArrayList<? extends Pin> getConnectedTo();
	Block getOtherEndsBlock();
	void connectTo(Pin p);
	void disconnect();
	void disconnectFrom(Pin p);

}
