package support;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for decimal fields: accepts only digits with at most one decimal separator (comma
 * or dot), at most {@code maxIntegerDigits} digits before it and {@code maxFractionDigits} after
 * it. An edit that would break the rule is refused (the text stays as it was).
 */
public class DecimalInputFilter implements InputFilter {

	private final int maxIntegerDigits;
	private final int maxFractionDigits;

	public DecimalInputFilter(int maxIntegerDigits, int maxFractionDigits) {
		this.maxIntegerDigits = maxIntegerDigits;
		this.maxFractionDigits = maxFractionDigits;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end).toString()
				+ dest.subSequence(dend, dest.length()).toString();
		return isAccepted(result) ? null : dest.subSequence(dstart, dend);
	}

	private boolean isAccepted(String text) {
		int integerDigits = 0;
		int fractionDigits = 0;
		boolean separatorSeen = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ',' || c == '.') {
				if (separatorSeen) return false;
				separatorSeen = true;
			} else if (c >= '0' && c <= '9') {
				if (separatorSeen) {
					if (++fractionDigits > maxFractionDigits) return false;
				} else {
					if (++integerDigits > maxIntegerDigits) return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}
}
