package net.norterel.restotablet.utils;

import java.math.BigDecimal;

/**
 * Splits a number into its integer part and the digits of its fraction, for StringsFunc.formatNum.
 */
public final class MathFunc {

	private MathFunc() {
	}

	/** The integer part, cut toward zero: 12.75 gives 12. */
	public static int numParteInt(double num) {
		return (int) num;
	}

	/** The fraction's digits as a number, without trailing zeros: 12.75 gives 75, 12.5 gives 5. */
	public static int numParteFrac(double num) {
		BigDecimal frac = BigDecimal.valueOf(Math.abs(num)).remainder(BigDecimal.ONE);
		if (frac.signum() == 0) {
			return 0;
		}
		return frac.stripTrailingZeros().unscaledValue().intValue();
	}
}
