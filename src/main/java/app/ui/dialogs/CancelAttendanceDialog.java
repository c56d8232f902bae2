/*
 * Builds a dialog around one text field and one button. The button hands the field's text to the
 * subclass through onCancelConfirmed and then closes the dialog. Callers should obtain the dialog
 * through create(), so that a cached instance exists for the button to dismiss.
 */
package app.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import net.norterel.restotablet.R;

public abstract class CancelAttendanceDialog extends AlertDialog.Builder {
	
	private EditText quantityInput;
	private Button cancelButton;
	private AlertDialog dialog;
	
	private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Passes the raw, untrimmed field text, so an empty field arrives as an empty string.
			onCancelConfirmed(quantityInput.getText().toString());
			dismissDialog();
		}
		
	};
	
	public CancelAttendanceDialog(Context context) {
		super(context);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_attendance, null);
		bindViews(dialogView);
		bindListeners();
		setView(dialogView);
	}
	
	public abstract void onCancelConfirmed(String observations);
	
	/**
	 * Does nothing unless create() has run. Clearing the field after dismissing makes the next
	 * create() build a new dialog.
	 */
	private void dismissDialog() {
		if(dialog != null) {
			hideKeyboard();
			dialog.dismiss();
			dialog = null;
		}
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(quantityInput.getWindowToken(), 0);
	}
	
	private void bindViews(View root) {
		quantityInput = (EditText) root.findViewById(R.id.productQuantity);
		cancelButton = (Button) root.findViewById(R.id.btnCancel);
	}
	
	private void bindListeners() {
		cancelButton.setOnClickListener(confirmClickListener);
	}

	@Override
	public AlertDialog create() {
		if(dialog != null) {
    		return dialog;
    	}
		
		setTitle("Cancelamento");
    	return dialog = super.create();
	}

}
