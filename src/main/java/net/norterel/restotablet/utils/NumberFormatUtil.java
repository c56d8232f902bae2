package net.norterel.restotablet.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public final class NumberFormatUtil {
	
	private static NumberFormat currencyFormat;
	private static NumberFormat numberFormat;
	private static DecimalFormat decimalFormat;
	private static NumberFormat defaultFormat;

	private final static String REPLACEABLE_NON_ONLY_DIGITS = "\\D";
	/**
	 * Matches 'R', '$', comma, dot and whitespace (with the no-break space the currency format puts
	 * after "R$", which Android's \s matches and the JVM's does not), so "R$ 1.234,50" becomes "123450".
	 */
	private final static String REPLACEABLE_CURRENCY_SYMBOL = String.format("[%s,.\\s\\u00a0]", "R$");
	public final static String REGEX_ONLY_DIGITS = "\\d+";
	
	static {
		// Brazilian Portuguese: '.' groups thousands and ',' marks decimals.
		Locale l = new Locale("pt", "BR");
		currencyFormat = (NumberFormat) NumberFormat.getCurrencyInstance(l).clone();
		currencyFormat.setMinimumFractionDigits(2); 
		currencyFormat.setMaximumFractionDigits(2);
		numberFormat = (NumberFormat) NumberFormat.getNumberInstance(l).clone();
		numberFormat.setMinimumFractionDigits(2); 
		numberFormat.setMaximumFractionDigits(2);
		// Used only for parsing, with the locale's default fraction settings.
		defaultFormat = (NumberFormat) NumberFormat.getInstance(l).clone();
		decimalFormat = (DecimalFormat) NumberFormat.getInstance(l);
	}

	private NumberFormatUtil () {}
	
	/**
	 * Returns the shared instance itself, so changing it changes every later formatCurrency
	 * result.
	 */
	public static NumberFormat getCurrencyInstance() {
		return currencyFormat;
	}

	public static String formatCurrency(double valor) {
		return currencyFormat.format(valor);
	}
	
	/**
	 * Turns a decimal comma into a dot before Double.valueOf, so "12,5" formats as 12.50 in
	 * currency. "1.234,5" becomes "1.234.5" and throws NumberFormatException.
	 */
	public static String formatCurrency(String valor) {  
		final double valorFmtdo = Double.valueOf(valor.replace(",", "."));
		return formatCurrency(valorFmtdo);
	}
	
	/**
	 * Uses Double.toString, so 12.5 gives "12.5%" with a dot, not the locale's comma.
	 */
	public static String formatPercentage(Double valor) {   
		return valor + "%";
	}
	
	public static NumberFormat getNumberInstance() {
		return numberFormat;
	}

	public static String formatNumber(double valor) {
		return numberFormat.format(valor);
	}

	public static String formatNumber(String valor) {
		final double valorFmtdo = Double.valueOf(valor.replace(",", "."));
		return formatNumber(valorFmtdo);
	}
	
	/**
	 * Converts to hundredths: "1.234,5" parses to 1234.5, times 100 gives 123450. After the
	 * two-place rounding, longValue drops any remaining fraction.
	 */
	public static long toLong(String value) throws ParseException {
		Number  n = defaultFormat.parse(value);
		long longValue = new BigDecimal(n.doubleValue() * 100)
						   .setScale(2, RoundingMode.HALF_DOWN).longValue();
		return longValue;
	}

	/**
	 * Same scaling for a double. A null value fails on unboxing.
	 */
	public static Long toLong(Double value) {
		long longValue = new BigDecimal(value * 100)
		   .setScale(2, RoundingMode.HALF_DOWN).longValue();
		return longValue;
	}

	public static Double toDouble(String value) throws ParseException {
		Number  n = defaultFormat.parse(value);
		return n.doubleValue();
	}

	/**
	 * Reverses toLong: 123450 gives 1234.5.
	 */
	public static Double toDouble(Long value) {
		return value.doubleValue() / 100;
	}
	
	public static String clearMonetarySymbols(String value) {
		return value.replaceAll(REPLACEABLE_CURRENCY_SYMBOL, "");
	}
	
	/**
	 * Strips signs as well as symbols: "R$ -1.234,50" gives "123450".
	 */
	public static String leaveOnlyDigits(String value) {
		return value.replaceAll(REPLACEABLE_NON_ONLY_DIGITS, "");
	 }
	
	/**
	 * Uses the locale's default fraction limits, unlike the two-decimal formatters.
	 */
	public static String formatDecimal(Double value) {
		return decimalFormat.format(value);
	}
}
