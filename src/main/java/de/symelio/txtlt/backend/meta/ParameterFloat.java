/*
 * A float setting whose text form accepts either a comma or a dot as the decimal separator.
 */
package de.symelio.txtlt.backend.meta;

import android.content.Context;

public class ParameterFloat extends Parameter {

	public ParameterFloat(Context context, int id, int resNameId, float defaultValue) {
		super(context, id, resNameId);
		this.value = defaultValue;
	}

	public ParameterType getType() {
		return ParameterType.FLOAT;
	}

	@Override
	public final String getValueSer() {
		// Assumes a Float value; for example, 1.5f becomes "1.5".
		return (((Float) value).floatValue() + "");
	}

	@Override
	public final void setValueSer(String serializedValue) {
		// "1,5" becomes 1.5f. Unparsable text throws NumberFormatException and leaves the value
		// unchanged.
		value = Float.parseFloat(replaceComma(serializedValue));
	}

	private static final String replaceComma(String a) {
		return a.replace(',', '.');
	}
}
