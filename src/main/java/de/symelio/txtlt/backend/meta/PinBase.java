/*
 * Default pin that keeps its links in a plain list. Linking is one-sided per call, while a full
 * disconnect also removes this pin from each peer's list.
 */
package de.symelio.txtlt.backend.meta;

import android.content.Context;

import de.symelio.txtlt.backend.blocks.Block;
import de.symelio.txtlt.ui.blocks.UIPinBase;

import java.util.ArrayList;

public class PinBase implements Pin {
	protected final Block block;
	protected final int nr;
	protected final String name;
	protected final PinType type;
	/**
	 * connectTo adds only on this side, so callers must link both ends to keep the two lists
	 * matching.
	 */
	protected final ArrayList<Pin> connectedTo = new ArrayList<Pin>();

	public PinBase(Block _block, int _nr, String _name, PinType _type) {
		this.block = _block;
		this.nr = _nr;
		this.name = _name;
		this.type = _type;
	}

	public PinBase(Block _block, Context context, int _nr, int _name, PinType _type) {
		this.block = _block;
		this.nr = _nr;
		this.name = context.getResources().getString(_name);
		this.type = _type;
	}

	public final Block getBlock() {
		return block;
	}

	public final int getNr() {
		return nr;
	}

	public final String getName() {
		return name;
	}

	public final PinType getType() {
		return type;
	}

	public ArrayList<? extends Pin> getConnectedTo() {
		return connectedTo;
	}

	public void connectTo(Pin p) {
		this.connectedTo.add(p);
	}

	public void disconnectFrom(Pin p) {
		for (int i = 0; i < this.connectedTo.size(); i++) {
			// Equality comes from UIPinBase.equals. Stepping i back after a removal rechecks the
			// element that shifted into place, so adjacent duplicates are all removed.
			if (UIPinBase.equals(p, this.connectedTo.get(i))) {
				this.connectedTo.remove(i);
				i--;
			}
		}
	}

	public void disconnect() {
		// Each peer edits only its own list, so iterating this list stays valid until it is
		// cleared afterwards.
		for (Pin p : this.connectedTo)
			p.disconnectFrom(this);
		this.connectedTo.clear();
	}

	@Override
	public boolean isConnected() {
		return !this.connectedTo.isEmpty();
	}

	@Override
	public final Block getOtherEndsBlock() {
		// Returns null for zero or several links; only a single link identifies a block.
		if (connectedTo.size() != 1)
			return null;

		return connectedTo.get(0).getBlock();
	}
}
