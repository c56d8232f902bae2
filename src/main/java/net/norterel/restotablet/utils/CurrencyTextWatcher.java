/*
 * Keeps an EditText showing a formatted currency amount while the user types. Each edit is
 * stripped to digits, parsed as a long, converted and formatted through NumberFormatUtil, and
 * written back. The last formatted text and its value are kept for comparison and for
 * getValueAsDouble.
 */
package net.norterel.restotablet.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class CurrencyTextWatcher implements TextWatcher {
    private final EditText inputCurrency;
    private Double currentValue = 0D;
    /**
     * Holds the text this watcher last wrote. afterTextChanged compares against it so that it
     * ignores its own updates.
     */
    private String current = "";


    public CurrencyTextWatcher(EditText inputCurrency) {
        this.inputCurrency = inputCurrency;
        setOnClickListener();
    }

    private void setOnClickListener() {
        inputCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap moves the cursor to the end so that typed digits are appended.
                inputCurrency.setSelection(inputCurrency.getText().length());
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!s.toString().equals(current)) {
            // Without detaching first, the setText below would call afterTextChanged again
            // recursively.
            inputCurrency.removeTextChangedListener(this);

            String cleanString = NumberFormatUtil.clearMonetarySymbols(s.toString());

            // Up to 18 digits always fit in a long, so parseLong cannot overflow. Anything else,
            // such as an empty field or 19 digits, falls back to the previous text's digits, or to
            // 0 when there are none.
            if (!cleanString.matches("\\d{1,18}")) {
                cleanString = NumberFormatUtil.clearMonetarySymbols(current);
                if (cleanString.isEmpty()) {
                    cleanString = "0";
                }
            }

            currentValue = NumberFormatUtil.toDouble(Long.valueOf(Long.parseLong(cleanString)));
            String formatted = NumberFormatUtil.formatCurrency(currentValue.doubleValue());

            current = formatted;
            inputCurrency.setText(current);
            inputCurrency.setSelection(current.length());

            inputCurrency.addTextChangedListener(this);
        }
    }

    public Double getValueAsDouble() {
        return currentValue;
    }
}
