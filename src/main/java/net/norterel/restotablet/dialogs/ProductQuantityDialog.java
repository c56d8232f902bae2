/*
 * Builds a dialog that asks for a product quantity, checks it against a preset maximum and passes
 * the typed value to abstract onConfirm and onCancel callbacks. The constructor inflates the
 * layout and wires both buttons. setQuantity must be called before show, because show puts the
 * quantity in the message and isValid compares against it. show keeps the AlertDialog it creates,
 * and dismiss hides the keyboard, closes that dialog and clears it, so the next show builds a new
 * one.
 */
package net.norterel.restotablet.dialogs;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import net.norterel.restotablet.R;

public abstract class ProductQuantityDialog extends AlertDialog.Builder {

	private EditText input;
	private Button btnConfirm, btnCancel;
	private Float quantity;
	private AlertDialog dialog;

	public ProductQuantityDialog(@NonNull Context context) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_product_quantity, null);
		injectResources(contentView);
		setListeners();
		setView(contentView);
	}

	private void injectResources(View view) {
		input = (EditText) view.findViewById(R.id.productQuantity);
		btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
	}

	private void setListeners() {
		btnConfirm.setOnClickListener(onClickConfirm);
		btnCancel.setOnClickListener(onClickCancel);
	}

	/**
	 * Sets the upper bound that show displays and isValid checks against, and returns this so
	 * calls can be chained before show.
	 */
	public ProductQuantityDialog setQuantity(@NonNull Float quantity) {
		this.quantity = quantity;
		return this;
	}

	/**
	 * Trims the text, then rejects it if it is empty, does not parse as a float, or is exactly 0.
	 * It accepts it only if it does not exceed the preset quantity. With a preset of 5: "3.5"
	 * passes, while "0", "6" and "abc" fail.
	 */
	private boolean isValid() {
		String quantityAsString = input.getText().toString().trim();
		if (quantityAsString.isEmpty()) {
			return false;
		}

		Float quantity;
		try {
			quantity = Float.parseFloat(quantityAsString);
		} catch (NumberFormatException e) {
			return false;
		}
		if (Float.compare(quantity, 0f) == 0) {
			return false;
		}

		return this.quantity >= quantity;
	}

	private void dismiss() {
		// The null guard lets a second button tap, or a tap after dismissal, do nothing.
		if (dialog != null) {
			hideKeyboard();
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public AlertDialog show() {
		// Returns the open dialog instead of creating a second window on top of it.
		if (dialog != null) {
			return dialog;
		}

		setMessage("Quantidade: " + quantity);
		dialog = super.show();

		return dialog;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	private final View.OnClickListener onClickConfirm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isValid()) {
				input.setError("Quantidade inválida");
			} else {
				// Parsing again cannot throw here because isValid has already parsed the same
				// trimmed text. onConfirm runs before the dialog closes.
				ProductQuantityDialog.this.onConfirm(Float.parseFloat(input.getText().toString().trim()));
				dismiss();
			}
		}
	};

	private final View.OnClickListener onClickCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ProductQuantityDialog.this.onCancel();
			dismiss();
		}
	};

	public abstract void onConfirm(Float quantity);

	public abstract void onCancel();

}
