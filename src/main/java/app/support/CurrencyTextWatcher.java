/*
 * Formats an EditText as money while the user types. Each edit is reduced to its digits, read as a
 * count of cents, converted and reformatted through MoneyFormat, then written back with the cursor
 * at the end. The last amount parsed is kept for getNumericValue.
 */
package app.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class CurrencyTextWatcher implements TextWatcher {
    private final EditText editText;
    private String lastText = "";
    private Double numericValue = 0.0;

    public CurrencyTextWatcher(EditText editText) {
        this.editText = editText;
        setupCursorToEnd();
    }

    /**
     * Clicking the field moves the cursor to the end, so new digits are appended to the cents
     * string rather than inserted mid-number.
     */
    private void setupCursorToEnd() {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setSelection(editText.getText().length());
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Skips the callback caused by its own setText. The listener is also detached during the
        // rewrite so that setText cannot recurse into this method.
        if (!s.toString().equals(lastText)) {
            editText.removeTextChangedListener(this);

            String currentText = s.toString();
            String cleanText = MoneyFormat.removeFormatting(currentText);

            // Validar o texto para evitar entradas inválidas
            if (!cleanText.matches("\\d{1,18}")) {
                cleanText = MoneyFormat.removeFormatting(lastText);
                if (!cleanText.matches("\\d+")) {
                    cleanText = "0";
                }
            }

            long cents = Long.parseLong(cleanText);
            Double currencyValue = MoneyFormat.centsToUnits(cents);
            numericValue = currencyValue;
            String formatted = MoneyFormat.formatCurrency(currencyValue);

            lastText = formatted;
            editText.setText(formatted);
            editText.setSelection(formatted.length()); // Cursor no final

            editText.addTextChangedListener(this);
        }
    }

    public Double getNumericValue() {
        return numericValue;
    }
}
