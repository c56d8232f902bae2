/*
 * Keeps an EditText holding only digits and mirrors them as a Long amount. On each change,
 * afterTextChanged strips non-digits, parses what is left and writes it back. It detaches itself
 * during the rewrite so its own setText does not call it again, and lastText keeps the last
 * accepted text. Clicks move the cursor to the end, which is also where the rewrite leaves it.
 */
package app.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class MoneyTextWatcher implements TextWatcher {

	private final EditText editText;

	private Long amount;

	private String lastText = "";
	
	public MoneyTextWatcher(EditText editText) {
	    this.editText = editText;
	    keepCursorAtEnd();
	}
	
	private void keepCursorAtEnd() {
		editText.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	editText.setSelection(editText.getText().length());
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
	    
	    if (s.toString().trim().isEmpty()) {
	        lastText = "";
	        amount = null;
	        return;
	    }
	    
	    // Skips text identical to the last accepted value.
	    if (!s.toString().equals(lastText)) {
	        try {
	            editText.removeTextChangedListener(this);
	            String valorSemSimbolos = MoneyFormat.digitsOnly(s.toString());
	            
	            // Text with no digits, such as "abc", clears both the field and the amount.
	            if ( valorSemSimbolos.trim().isEmpty() ) { 
	            	lastText = "";
	            	amount = null;
	            	editText.setText("");
	            	return;
	            }
	            
	            if ( !valorSemSimbolos.matches("\\d+")) {
	            	valorSemSimbolos = MoneyFormat.digitsOnly(lastText);
	            }
	            
	            // Leading zeros are kept in the text but dropped from amount. For example "007"
	            // stores 7. Digit strings past Long.MAX_VALUE keep the previous text and amount.
	            try {
	                amount = Long.parseLong(valorSemSimbolos);
	            } catch (NumberFormatException e) {
	                valorSemSimbolos = lastText;
	            }
	            
	            lastText = valorSemSimbolos;
	            
	            editText.setText(lastText);
	            editText.setSelection(lastText.length());
	        } finally {
	            // Also runs on the early return above, so the watcher stays attached for later
	            // edits.
	            editText.addTextChangedListener(this);
	        }
	    }
	}
	
	/**
	 * Drops leading zeros, so "0050" gives "50", and returns "" while the field is empty.
	 */
	public String getDigits() {
	    return amount==null?"":String.valueOf(amount); // valor
	}
}
