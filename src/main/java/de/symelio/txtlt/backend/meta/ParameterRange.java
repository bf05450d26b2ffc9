/*
 * An integer setting that also carries minimum and maximum bounds for callers to use. Neither
 * setValue nor setValueSer clamps to them; serialization works as in the plain integer setting.
 */
package de.symelio.txtlt.backend.meta;

import android.content.Context;

public class ParameterRange extends Parameter {
	private final int min;
	private final int max;

	public ParameterRange(Context context, int id, int resNameId, int min, int max, int defaultValue) {
		super(context, id, resNameId);
		this.min = min;
		this.max = max;
		this.value = defaultValue;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public ParameterType getType() {
		return ParameterType.RANGE;
	}

	public final String getValueSer() {
		return (((Integer) value).intValue() + "");
	}

	public final void setValueSer(String serializedValue) {
		this.value = Integer.parseInt(serializedValue);
	}
}
