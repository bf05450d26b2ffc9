/*
 * An integer setting, stored as Integer and written as plain decimal text.
 */
package de.symelio.txtlt.backend.meta;

import android.content.Context;

public class ParameterInt extends Parameter {

	public ParameterInt(Context context, int id, int resNameId, int defaultValue) {
		super(context, id, resNameId);
		this.value = defaultValue;
	}

	public ParameterType getType() {
		return ParameterType.INTEGER;
	}

	@Override
	public final String getValueSer() {
		return (((Integer) value).intValue() + "");
	}

	@Override
	public final void setValueSer(String serializedValue) {
		// Non-integer text throws NumberFormatException before the value is replaced.
		value = Integer.parseInt(serializedValue);
	}
}
