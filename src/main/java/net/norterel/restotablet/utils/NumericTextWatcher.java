package net.norterel.restotablet.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Keeps the field digits-only and mirrors it as a Long; getValueAsLong returns null while the
 * field is empty.
 */
public class NumericTextWatcher implements TextWatcher  {
	private final EditText editText;
	private String lastInputedValue = "";
	private Long currentLongValue;

	public NumericTextWatcher(EditText editText){
        this.editText = editText;
		setOnClickListener();
    }

	private void setOnClickListener(){
		this.editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				editText.setSelection(editText.getText().length());
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){
	}

	@Override
	public void afterTextChanged(Editable s){

        //mem: an empty value resets everything
		if(s.toString().trim().isEmpty()){
			lastInputedValue = "";
            this.currentLongValue = null;
			return;
		}

        //mem: only proceed if the value has changed
		if(!s.toString().equals(lastInputedValue)){
			// The listener is detached so its own setText calls don't re-enter this method;
			// finally re-attaches it, including after the early return below.
			try{
                //mem: removes this to prevent loop
                this.editText.removeTextChangedListener(this);

                //mem: clean input
                String newValue = NumberFormatUtil.leaveOnlyDigits(s.toString());

                //mem: if now the value is empty, all inputed chars were removed, so clear the field
                if(newValue.trim().isEmpty()){
                    this.lastInputedValue = "";
                    this.currentLongValue = null;
                    this.editText.setText("");
                    return;
                }

                //mem: check if have more additional rules than "only digits" (if not fit, keep last value)
                if(!newValue.matches("\\d+")){
                    newValue = NumberFormatUtil.leaveOnlyDigits(lastInputedValue);
                }

                // parseLong fails past Long.MAX_VALUE (19 digits); PromptDialog's 18-character
                // filter keeps input below that.
                this.currentLongValue = Long.parseLong(newValue);   //mem: parse to long
                this.lastInputedValue = newValue;
                this.editText.setText(newValue);
				this.editText.setSelection(newValue.length());
			}
			finally{
                //mem: adds listener again
                this.editText.addTextChangedListener(this);
			}
			return;
        }
	}



    //MEM> GET VALUE AS LONG
    public Long getValueAsLong(){
        return this.currentLongValue;
    }
    public String getInputedDigits(){
        // Built from the Long, so leading zeros drop: typed "007" gives "7".
        return (this.currentLongValue == null ? "" : String.valueOf(this.currentLongValue));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
    }
}
