/*
 * Formats and parses money with Brazilian Portuguese rules, using a comma for decimals and a dot
 * for thousands. All formatters are built once in the static initializer. The currency and decimal
 * ones fix two fraction digits, while formatRaw and the parsers keep the locale defaults.
 */
package app.support;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public final class MoneyFormat {

	/**
	 * A character class that removes every 'R', '$', comma, dot and whitespace (with the no-break
	 * space the currency format puts after "R$", which Android's \s matches and the JVM's does
	 * not). For example "R$ 1.234,56" becomes "123456".
	 */
	private static final String stripPattern = String.format("[%s,.\\s\\u00a0]", "R$");
	private static DecimalFormat formatter;
	private static NumberFormat decimalFormat;
	private static NumberFormat currencyFormat;
	private static NumberFormat parseFormat;
	
	static {
		Locale localeBR = new Locale("pt", "BR");
		currencyFormat = (NumberFormat) NumberFormat.getCurrencyInstance(localeBR).clone();
		currencyFormat.setMinimumFractionDigits(2);
		currencyFormat.setMaximumFractionDigits(2);
		
		decimalFormat = (NumberFormat) NumberFormat.getNumberInstance(localeBR).clone();
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setMaximumFractionDigits(2);
		
		parseFormat = (NumberFormat) NumberFormat.getInstance(localeBR).clone();
		// Default number rules allow up to three fraction digits, so formatRaw(1234.5) gives
		// "1.234,5".
		formatter = (DecimalFormat) NumberFormat.getInstance(localeBR);
	}
	
	public static String removeFormatting(String price) {
        return price.replaceAll(stripPattern, "");
    }
	
	/**
	 * Divides in float and rounds the quotient to two places with HALF_DOWN, so 10/3 gives 3.33. A
	 * zero divisor makes Infinity or NaN, which the BigDecimal constructor rejects with
	 * NumberFormatException.
	 */
	public static Float divideFloat(float v1,float v2) {
		BigDecimal db = new BigDecimal(v1 / v2);
		return db.setScale(2, RoundingMode.HALF_DOWN).floatValue();
	}
	
	public static BigDecimal divideDecimal(double v1,double v2) {
		BigDecimal db = new BigDecimal(v1 / v2);
		return db.setScale(2, RoundingMode.HALF_DOWN); 
	}
	
	public static String formatCurrency(double value) {
		return currencyFormat.format(value);
	}
	
	public static String formatRaw(Double newPrice) {
		return formatter.format(newPrice);
	}
	
	public static String formatDecimal(double value) {
		return decimalFormat.format(value);
	}

	/**
	 * Uses Double's own text rather than the locale, so 12.5 gives "12.5%" and 10 gives "10.0%".
	 */
	public static String formatPercent(Double percentage) {
		return percentage + "%";
	}
	
	/**
	 * Keeps digits only, so "R$ 1.234,56" gives "123456".
	 */
	public static String digitsOnly(String moneyAmount) {
		String result = moneyAmount.replaceAll("\\D", "");
		return result;
	}
	
	/**
	 * For example, 1999 cents gives 19.99.
	 */
	public static Double centsToUnits(Long cents) {
		return (cents.doubleValue()) / 100;
	}
	
	/**
	 * Expects text without the currency symbol: "1.234,56" gives 1234.56, and text that does not
	 * start with a number throws ParseException.
	 */
	public static Double parseCurrency(String priceStripped) throws ParseException {
		return parseFormat.parse(priceStripped).doubleValue();
	}
	
	public static float parseCurrencyFloat(String priceStripped) throws ParseException {
		return parseFormat.parse(priceStripped).floatValue();
	}
}
