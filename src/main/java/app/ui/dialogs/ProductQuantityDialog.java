/*
 * Asks the user for a product quantity in an alert dialog and passes a valid value to the subclass
 * through onQuantityConfirmed, or reports a cancel through onCancelled. The caller sets the upper
 * limit with setQuantity before create or show, and create builds the dialog once with that limit
 * in its title. Confirm checks the typed text first. Both buttons run the subclass callback before
 * they hide the keyboard and dismiss the dialog.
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

public abstract class ProductQuantityDialog extends AlertDialog.Builder {

    private AlertDialog dialog;
    private EditText quantityInput;
    private Button confirmButton;
    private Button cancelButton;
    // quantidade máxima permitida
    private Float quantity;

    public ProductQuantityDialog(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_product_quantity, null);

        bindViews(view);
        bindListeners();

        setView(view);
    }

    private final View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (!isValidQuantity()) {
                quantityInput.setError("Quantidade inválida");
                return;
            }

            // The same text already parsed inside isValidQuantity, so this parse cannot throw.
            onQuantityConfirmed(Float.parseFloat(quantityInput.getText().toString().trim()));
            dismissDialog();

        }
    };

    private final View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            onCancelled();
            dismissDialog();
        }
    };

    private void bindListeners() {

        confirmButton.setOnClickListener(confirmListener);
        cancelButton.setOnClickListener(cancelListener);

    }

    /**
     * Only acts on a dialog made through create(). Clearing the field lets a later create() build
     * a new one.
     */
    private void dismissDialog() {
        if (null != dialog) {
            // hideKeyboard needs the input's window token, so it runs before dismiss while the
            // view is still attached.
            hideKeyboard();
            dialog.dismiss();
            dialog = null;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(quantityInput.getWindowToken(), 0);
    }

    private void bindViews(View view) {
        quantityInput = (EditText) view.findViewById(R.id.productQuantity);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
    }

    private boolean isValidQuantity() {
        String input = quantityInput.getText().toString().trim();

        if (input.isEmpty())
            return false;

        Float quantityInserted;
        try {
            quantityInserted = Float.parseFloat(input);
        } catch (NumberFormatException e) {
            return false;
        }

        // quantity não pode ser zero
        if (Float.compare(quantityInserted, 0) == 0) {
            return false;
        }

        if (quantity >= quantityInserted)
            return true;
        else
            return false;
    }

    /**
     * Método chamado quando a dialog é cancelada
     */
    public abstract void onCancelled();

    /**
     * Método chamado quando é confirmado a quantidade do produto
     *
     * @param quantityValue quantidade do produto
     */
    public abstract void onQuantityConfirmed(Float quantityValue);

    public ProductQuantityDialog setQuantity(Float quantity) {
        this.quantity = quantity;
        return this;
    }

    @Override
    public AlertDialog create() {
        // Builder.show() calls create(), so returning the cached instance keeps dismissDialog
        // pointing at the dialog on screen.
        if (null != dialog) {
            return dialog;
        }

        setTitle("Quantidade: " + this.quantity);

        return dialog = super.create();
    }
}
