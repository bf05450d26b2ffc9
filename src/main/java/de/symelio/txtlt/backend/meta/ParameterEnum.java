/*
 * A setting whose value is one of a fixed array of enum options. It is stored as the option's
 * ordinal and read back by index, with a fallback that matches by name.
 */
package de.symelio.txtlt.backend.meta;

import android.content.Context;

public class ParameterEnum<E extends Enum> extends Parameter {
	/**
	 * Index i must hold the constant whose ordinal is i, since the serialized ordinal is used
	 * directly as an index.
	 */
	private final Object[] values;

	public ParameterEnum(Context context, int id, int resNameId, Object[] values, Object defaultValue) {
		super(context, id, resNameId);

		this.values = values;
		this.value = defaultValue;
	}

	public ParameterType getType() {
		return ParameterType.ENUM;
	}

	@Override
	public String getValueSer() {
		Enum e = ((Enum) this.value);
		// A null value gives "". For example, the third constant gives "2".
		return this.value != null ? "" + e.ordinal() : "";
	}

	@Override
	public void setValueSer(String serializedValue) {
		if (!serializedValue.isEmpty()) {
			try {
				// "2" selects values[2]. A non-number or an index out of range lands in the catch,
				// which compares the text with each option's toString, for example a constant's
				// name; if nothing matches, the value is null.
				int valueNr = Integer.parseInt(serializedValue);
				this.value = this.values[valueNr];
			} catch (Exception e) {
				e.printStackTrace();
				this.value = null;
				for (Object v : this.values) {
					if (serializedValue.equals(v.toString())) {
						this.value = v;
						break;
					}
				}
			}
		} else {
			this.value = null;
		}
	}

	public Object[] getValues() {
		return values;
	}
}
