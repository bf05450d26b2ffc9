/*
 * A text setting whose value is stored and serialized without change.
 */
package de.symelio.txtlt.backend.meta;

import android.content.Context;

public class ParameterString extends Parameter {

	public ParameterString(Context context, int id, int resNameId, String defaultValue) {
		super(context, id, resNameId);
		this.value = defaultValue;
	}

	public ParameterType getType() {
		return ParameterType.STRING;
	}

	@Override
	public final String getValueSer() {
		// Null becomes "", so after a round trip a null value comes back as an empty string.
		return (value == null ? "" : value.toString());
	}

	@Override
	public final void setValueSer(String serializedValue) {
		value = serializedValue;
	}
}
