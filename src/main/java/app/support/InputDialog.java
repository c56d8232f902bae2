/*
 * Builds a one-field AlertDialog whose input behaviour depends on a type code, and reports the
 * outcome through the subclass's onCancel and onConfirm. The constructor configures the EditText
 * and registers the dialog itself as the listener for both buttons. show then restyles the built
 * dialog and takes over the Ok button, so onClick decides whether the dialog closes. That Ok
 * handling exists only when the dialog is opened through this show.
 */
package app.support;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.TabletApplication;

import net.norterel.restotablet.R;

public abstract class InputDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
	
	private final EditText inputField;	
	/**
	 * These are the type codes the constructor accepts. Any value other than 0, 2 or 3 falls
	 * through to the two-line text setup.
	 */
	public static int TYPE_TEXT = 1;
	public static int TYPE_INTEGER = 0;
	public static int TYPE_CURRENCY = 2;
	public static int TYPE_CPF = 3;
		
	/**
	 * onClick ignores the return value and dismisses the dialog after onCancel either way.
	 */
	public abstract boolean onCancel();
	/**
	 * Returning true lets the dialog close; returning false keeps it open with the typed text in
	 * place.
	 */
	public abstract boolean onConfirm(String fieldValue);
	
	public InputDialog(Context context, String title, String message, final String value, int type) {
		super(context);
		this.setTitle(title);
		this.setMessage(message);
		this.inputField = new EditText(context);
		
		if (type == TYPE_CURRENCY) {					
			this.inputField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			this.inputField.setRawInputType(Configuration.KEYBOARD_12KEY);
			this.inputField.addTextChangedListener(new CurrencyTextWatcher(this.inputField));
			this.inputField.setHint("R$ 0,00");
		} else if (type == TYPE_INTEGER) {
			this.inputField.setInputType(InputType.TYPE_CLASS_PHONE);
			this.inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
			this.inputField.addTextChangedListener(new MoneyTextWatcher(this.inputField));
	    }
		else if (type == TYPE_CPF) {
			this.inputField.setInputType(InputType.TYPE_CLASS_PHONE);
			this.inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });			
			// The mask ###.###.###-## is 14 characters long, which fits within the 18-character
			// length filter.
			this.inputField.addTextChangedListener(InputMasks.createMaskWatcher(inputField, "###.###.###-##"));			
		} else {
			this.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
			this.inputField.setLines(2);
		}
		this.inputField.setTextSize(TabletApplication.getMediumTextSize());
		
		// value must not be null. A value of "*", ignoring surrounding spaces, opens an empty
		// field in password mode instead of showing the asterisk. This overrides the input type
		// chosen above, although any watcher added above stays attached.
		if (value.trim().compareTo("*") == 0) {
			this.inputField.setText("");
			this.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			this.inputField.setText(value);
		}
		this.setView(this.inputField);
		this.setIcon(R.drawable.questao);
		this.setPositiveButton("Ok", this);
		this.setNegativeButton("Cancelar", this);
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Cancel dismisses after onCancel, and Ok dismisses only when onConfirm returns true. Any
		// other button returns without dismissing.
		if (which == AlertDialog.BUTTON_NEGATIVE) {
			this.onCancel();			
		} else if (which != AlertDialog.BUTTON_POSITIVE || !this.onConfirm(this.inputField.getText().toString())) {
			return;
		}
		dialog.dismiss();
	}

	@Override
	public AlertDialog.Builder setCancelable(boolean cancelable) {
		return super.setCancelable(cancelable);
	}
	
	@SuppressLint("NewApi")
	@Override
	public AlertDialog show() {
		// findViewById works only after super.show has built the dialog's views, so all styling
		// must come after this call.
		final AlertDialog dialog = super.show();
		TextView     message     = (TextView) dialog.findViewById(android.R.id.message);
        // The title view is found by its resource name in the android package rather than through
        // an android.R.id constant.
        int titleId = TabletApplication.getAppContext().getResources().getIdentifier( "alertTitle", "id", "android" );
        TextView title = (TextView)dialog.findViewById(titleId);
        		title.setTextColor(Color.BLACK);
        // button2 is the negative (Cancelar) button and button1 is the positive (Ok) button.
        Button       cancel      = (Button) dialog.findViewById(android.R.id.button2);
		Button       ok          = (Button) dialog.findViewById(android.R.id.button1);
		
		title.setTextSize(TabletApplication.getBaseTextSize());		
		message.setTextSize(TabletApplication.getMediumTextSize());
		cancel.setTextSize(TabletApplication.getMediumTextSize());
		ok.setTextSize(TabletApplication.getMediumTextSize());
		
		cancel.setBackgroundResource(R.drawable.botao_cinza);
		ok.setBackgroundResource(R.drawable.botao_indigo);
		
		cancel.setTextColor(Color.WHITE);
		ok.setTextColor(Color.WHITE);
		
		inputField.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		// Ok closes the dialog only when onConfirm accepts the input.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the listener on the button itself replaces AlertDialog's built-in
				// handler, which would otherwise dismiss the dialog before onConfirm could reject
				// the input.
				InputDialog.this.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
			}
		});
		return dialog;
	}
}
