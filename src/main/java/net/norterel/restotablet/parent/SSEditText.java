/*
 * An EditText with helpers that compare its content, trimmed of surrounding whitespace, against
 * one string or against a comma-separated list of strings.
 */
package net.norterel.restotablet.parent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SSEditText extends EditText {
	public SSEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * The match ignores case and trims both sides, so the text " Mesa " equals "mesa"; str must
     * not be null.
     */
    public boolean textEquals(String str) {
        boolean bResult;

        bResult = (getText().toString().trim().equalsIgnoreCase(str.trim()));

        return bResult;
    }

    /**
     * Unlike textEquals, this match is case-sensitive. With values "a, b", the text "b" matches
     * once each item is trimmed, but "B" does not; the loop checks every item and reports whether
     * any matched.
     */
    public boolean textMatchesAny(String values) {
        String[] valoresAValidar;
        String textToCompareWith;
        boolean resultado;

        resultado = false;

        valoresAValidar = values.split(",");
        textToCompareWith = getText().toString().trim();
        for(String valorAValidar : valoresAValidar) {
            if (textToCompareWith.compareTo(valorAValidar.trim()) == 0) {
                resultado = true;
            }
        }

        return resultado;
    }

    public String getTrimmedText() {
        return getText().toString().trim();
    }
}
