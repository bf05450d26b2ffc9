/*
 * Base for a named setting that holds one value as an Object. Each subclass sets its default in
 * the constructor, reports its ParameterType, and converts the value to and from a string.
 */
package de.symelio.txtlt.backend.meta;

import android.content.Context;

public abstract class Parameter {
	private final String name;
	/**
	 * The runtime type depends on the subclass, for example Integer, Float, String or an enum
	 * constant.
	 */
	protected Object value = null;
	private final int id;

	public Parameter(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public Parameter(Context context, int id, int resNameId) {
		this.id = id;
		// The display name is resolved once, from a string resource, when the object is built.
		this.name = context.getResources().getString(resNameId);
	}

	public final String getName() {
		return name;
	}

	public abstract ParameterType getType();

	public abstract String getValueSer();
	public abstract void setValueSer(String serializedValue);

	public final Object getValue() {
		return value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

}
