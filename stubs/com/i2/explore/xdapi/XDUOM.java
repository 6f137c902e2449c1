/* Stand-in for the data server's client API (com.i2.explore.xdapi): a unit of measure with its factor to the base unit of its dimension. */
package com.i2.explore.xdapi;

import java.math.BigDecimal;
import java.math.MathContext;

public class XDUOM {
	private final String _label;
	private final String _dimension;
	private final double _factor;

	XDUOM(String label, String dimension, double factor) {
		_label = label;
		_dimension = dimension;
		_factor = factor;
	}

	public String getLabel() {
		return _label;
	}

	/** Converts value, given in this unit, to the target unit; null stays null. */
	public String convertValue(XDUOM target, String value) throws XDException {
		if (value == null)
			return null;
		if (!_dimension.equals(target._dimension))
			throw new XDException("Cannot convert " + _label + " to " + target._label);
		double d;
		try {
			d = Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new XDException("'" + value + "' is not a number");
		}
		return format(d * _factor / target._factor);
	}

	static String format(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return Long.toString((long) d);
		return new BigDecimal(d).round(new MathContext(12)).stripTrailingZeros().toPlainString();
	}
}
